/*
 * Encodes and decodes AuthorBody as a circe JSON object with one emails key holding a string
 * array.
 */
package com.draletra.draletra.seat.service.specification.definitions
import io.circe._
import io.circe.syntax._
case class AuthorBody(emails: Vector[String] = Vector.empty)
object AuthorBody {
  implicit val encodeAuthorBody: ObjectEncoder[AuthorBody] = {
    // Empty, so the key filter below drops nothing and emails is always written.
    val readOnlyKeys = Set[String]()
    ObjectEncoder
      .instance[AuthorBody](a => JsonObject.fromIterable(Vector(("emails", a.emails.asJson))))
      .mapJsonObject(_.filterKeys(key => !(readOnlyKeys contains key)))
  }
  implicit val decodeAuthorBody: Decoder[AuthorBody] = new Decoder[AuthorBody] {
    final def apply(c: HCursor): Decoder.Result[AuthorBody] =
      // A missing or non-array emails field fails decoding instead of falling back to the empty
      // default.
      for (v <- c.downField("emails").as[Vector[String]]) yield AuthorBody(emails = v)
  }
}
