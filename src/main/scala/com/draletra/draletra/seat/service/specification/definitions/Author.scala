/*
 * Holds an author id and a list of email addresses, with the circe codecs that write and read both
 * as one JSON object.
 */
package com.draletra.draletra.seat.service.specification.definitions
case class Author(
  id: Long,
  emails: Vector[String] = Vector.empty
)
object Author {
  import io.circe.HCursor
  import io.circe.JsonObject
  import io.circe.{Decoder, ObjectEncoder}
  import io.circe.syntax._
  implicit val encodeAuthor: ObjectEncoder[Author] = {
    // Empty, so the filter below drops no key and both fields are always written.
    val readOnlyKeys = Set[String]()
    ObjectEncoder
      .instance[Author](a =>
        JsonObject.fromIterable(Vector(("id", a.id.asJson), ("emails", a.emails.asJson)))
      )
      .mapJsonObject(_.filterKeys(key => !(readOnlyKeys contains key)))
  }
  implicit val decodeAuthor: Decoder[Author] = new Decoder[Author] {
    final def apply(c: HCursor): Decoder.Result[Author] =
      // The steps run in order and stop at the first failure, so a bad id is reported before
      // emails are read.
      for {
        v0 <- c.downField("id").as[Long]
        v1 <- c.downField("emails").as[Vector[String]]
      } yield Author(v0, v1)
  }
}
