/*
 * Models a commit email paired with its per-project commit stats and provides circe JSON codecs
 * for it. Encoding writes both fields and then drops any key in a read-only set, which is empty
 * here; decoding reads commitEmail and then projectCommitStats, and stops at the first failure.
 */
package com.draletra.draletra.seat.service.specification.definitions

import io.circe.Decoder.Result
import io.circe.{Decoder, HCursor, ObjectEncoder}
import io.circe.syntax.EncoderOps

case class SuggestedAuthor(
    commitEmail: String,
    projectCommitStats: Vector[ProjectCommitStat] = Vector.empty[ProjectCommitStat]
)

object SuggestedAuthor {
  implicit val encodeSuggestedAuthor: ObjectEncoder[SuggestedAuthor] = {
    // Keys dropped from the encoded object; none for this type
    val readOnlyKeys = Set[String]()
    ObjectEncoder
      .instance[SuggestedAuthor](a =>
        io.circe.JsonObject
          .fromIterable(Vector(("commitEmail", a.commitEmail.asJson), ("projectCommitStats", a.projectCommitStats.asJson)))
      )
      .mapJsonObject(_.filterKeys(key => !(readOnlyKeys contains key)))
  }
  /**
   * Both keys must be present, since a missing projectCommitStats fails decoding instead of using
   * the constructor's empty default.
   */
  implicit val decodeSuggestedAuthor: Decoder[SuggestedAuthor] = new Decoder[SuggestedAuthor] {
    final def apply(c: HCursor): Result[SuggestedAuthor] =
      for {
        v0 <- c.downField("commitEmail").as[String]
        v1 <- c.downField("projectCommitStats").as[Vector[ProjectCommitStat]]
      } yield SuggestedAuthor(v0, v1)
  }
}
