/*
 * Holds the list of emails in a request to remove authors, and converts it to and from a JSON
 * object with one "emails" string array.
 */
package com.draletra.draletra.seat.service.specification.definitions
import io.circe.syntax._

case class RemoveAuthorsBody(emails: Vector[String] = Vector.empty)
object RemoveAuthorsBody {
  implicit val encodeRemoveAuthorsBody: io.circe.ObjectEncoder[RemoveAuthorsBody] = {
    // This set is empty, so the filter below removes no key.
    val readOnlyKeys = Set[String]()
    io.circe.ObjectEncoder
      .instance[RemoveAuthorsBody](a =>
        io.circe.JsonObject.fromIterable(Vector(("emails", a.emails.asJson(io.circe.Encoder.encodeVector[String]))))
      )
      .mapJsonObject(_.filterKeys(key => !(readOnlyKeys contains key)))
  }
  implicit val decodeRemoveAuthorsBody: io.circe.Decoder[RemoveAuthorsBody] =
    new io.circe.Decoder[RemoveAuthorsBody] {
      final def apply(c: io.circe.HCursor): io.circe.Decoder.Result[RemoveAuthorsBody] =
        // The decoder fails if "emails" is missing or is not an array of strings, so the empty
        // default applies only when the class is built in code.
        for (v <- c.downField("emails").as[Vector[String]]) yield RemoveAuthorsBody(v)
    }
}
