/*
 * Supplies circe JSON codecs for java.time types; the Instant, LocalDate and OffsetDateTime
 * decoders try the standard format first and then fall back to an alternative.
 */
package com.draletra.draletra.seat.service.specification

import io.circe.java8.time._
import java.time.{Instant, LocalDate, ZoneOffset}

package object definitions {
  import io.circe.{Decoder, Encoder}

  val guardrailDecodeInstant: Decoder[Instant] =
    // When the standard ISO form fails, a JSON number is read as epoch milliseconds; for example,
    // 1000 becomes one second past the epoch.
    Decoder[Instant].or(Decoder[Long].map(Instant.ofEpochMilli))
  val guardrailDecodeLocalDate: Decoder[LocalDate] =
    // The fallback uses the library's plain Instant decoder, not the epoch-millis one above, and
    // takes the instant's calendar date in UTC.
    Decoder[LocalDate].or(Decoder[Instant].map(_.atZone(ZoneOffset.UTC).toLocalDate()))
  val guardrailDecodeLocalDateTime         = Decoder[java.time.LocalDateTime]
  val guardrailDecodeLocalTime             = Decoder[java.time.LocalTime]
  val guardrailDecodeOffsetDateTime
    : Decoder[java.time.OffsetDateTime] = Decoder[java.time.OffsetDateTime].or(
    Decoder[Instant].map(_.atZone(ZoneOffset.UTC).toOffsetDateTime)
  )
  val guardrailDecodeZonedDateTime         = Decoder[java.time.ZonedDateTime]
  /**
   * Encoders have no fallback, so values decoded from epoch millis are written back in the
   * standard ISO form.
   */
  val guardrailEncodeInstant: Encoder[Instant] = Encoder[Instant]
  val guardrailEncodeLocalDate: Encoder[LocalDate] = Encoder[LocalDate]
  val guardrailEncodeLocalDateTime         = Encoder[java.time.LocalDateTime]
  val guardrailEncodeLocalTime             = Encoder[java.time.LocalTime]
  val guardrailEncodeOffsetDateTime        = Encoder[java.time.OffsetDateTime]
  val guardrailEncodeZonedDateTime         = Encoder[java.time.ZonedDateTime]
}
