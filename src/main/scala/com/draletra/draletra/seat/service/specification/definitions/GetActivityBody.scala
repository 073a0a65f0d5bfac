/*
 * Defines a request body holding a list of email strings, with circe encoding to and decoding from
 * a JSON object whose single key is "emails".
 */
package com.draletra.draletra.seat.service.specification.definitions

import io.circe._
import io.circe.syntax._

case class GetActivityBody(emails: Vector[String] = Vector.empty)

object GetActivityBody {

  implicit val encodeGetActivityBody: ObjectEncoder[GetActivityBody] = {
    // Empty, so the key filter below drops nothing and "emails" is always written.
    val readOnlyKeys = Set[String]()
    ObjectEncoder
      .instance[GetActivityBody](a => JsonObject.fromIterable(Vector(("emails", a.emails.asJson))))
      .mapJsonObject(_.filterKeys(key => !(readOnlyKeys contains key)))
  }

  implicit val decodeGetActivityBody: Decoder[GetActivityBody] = new Decoder[GetActivityBody] {
    final def apply(c: HCursor): Decoder.Result[GetActivityBody] =
      for {
        // A missing or non-array "emails" field makes decoding fail; the case class default is not
        // applied here.
        v <- c.downField("emails").as[Vector[String]]
      } yield GetActivityBody(v)
  }
}
