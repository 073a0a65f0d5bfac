/*
 * Defines an error that carries one message string, with circe codecs that turn it into a JSON
 * object with a single "message" field and read it back from one.
 */
package com.draletra.draletra.seat.service.specification.definitions

import io.circe._
import io.circe.syntax._

case class InternalServerError(message: String) extends ApiError

object InternalServerError {

  implicit val encodeInternalServerError: ObjectEncoder[InternalServerError] = {
    // The set is empty, so the filter below keeps every key.
    val readOnlyKeys = Set[String]()
    ObjectEncoder
      .instance[InternalServerError](a => JsonObject.fromIterable(Vector(("message", a.message.asJson))))
      .mapJsonObject(_.filterKeys(key => !readOnlyKeys.contains(key)))
  }

  implicit val decodeInternalServerError: Decoder[InternalServerError] = new Decoder[InternalServerError] {
    final def apply(c: HCursor): Decoder.Result[InternalServerError] =
      for (v0 <- c.downField("message").as[String]) yield InternalServerError(v0)
  }
}
