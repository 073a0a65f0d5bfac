/*
 * An error that carries only a message, with a circe encoder that writes {"message": ...} and a
 * decoder that reads that field back.
 */
package com.draletra.draletra.seat.service.specification.definitions

import io.circe._
import io.circe.syntax._

case class NotFound(message: String) extends ApiError

object NotFound {

  implicit val encodeNotFound: ObjectEncoder[NotFound] = {
    val readOnlyKeys = Set[String]()
    ObjectEncoder
      .instance[NotFound](a => JsonObject.fromIterable(Vector(("message", a.message.asJson))))
      .mapJsonObject(_.filterKeys(key => !readOnlyKeys.contains(key)))
  }

  implicit val decodeNotFound: Decoder[NotFound] = new Decoder[NotFound] {
    final def apply(c: HCursor): Decoder.Result[NotFound] =
      // Decoding fails if "message" is missing or is not a JSON string; any other fields are
      // ignored.
      for (v0 <- c.downField("message").as[String]) yield NotFound(v0)
  }
}
