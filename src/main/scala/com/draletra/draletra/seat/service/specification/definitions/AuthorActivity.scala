/*
 * Converts an author's commit email and organization commit statistics to and from a JSON object,
 * using the JSON converters of OrganizationCommitStat for the nested field.
 */
package com.draletra.draletra.seat.service.specification.definitions
import io.circe.{ Decoder, HCursor, JsonObject, ObjectEncoder }
import io.circe.syntax._
case class AuthorActivity(commitEmail: String, organizationCommitStat: OrganizationCommitStat)

object AuthorActivity {
  implicit val encodeAuthorActivity: ObjectEncoder[AuthorActivity] = {
    // Empty, so the key filter below removes nothing and both fields are always written.
    val readOnlyKeys = Set[String]()
    ObjectEncoder
      .instance[AuthorActivity](a =>
        JsonObject.fromIterable(Vector(("commitEmail", a.commitEmail.asJson), ("organizationCommitStat", a.organizationCommitStat.asJson)))
      )
      .mapJsonObject(_.filterKeys(key => !(readOnlyKeys contains key)))
  }
  implicit val decodeAuthorActivity: Decoder[AuthorActivity] = (c: HCursor) =>
    // The first missing or mistyped field stops decoding and its error is returned.
    for {
      v0 <- c.downField("commitEmail").as[String]
      v1 <- c.downField("organizationCommitStat").as[OrganizationCommitStat]
    } yield AuthorActivity(v0, v1)
}
