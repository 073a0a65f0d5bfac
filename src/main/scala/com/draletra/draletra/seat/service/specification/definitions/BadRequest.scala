/*
 * Holds a bad-request message and converts it to and from a one-field JSON object with circe,
 * where encoding and decoding share the "message" key.
 */
package com.draletra.draletra.seat.service.specification.definitions
import io.circe.Decoder.Result
import io.circe._
import io.circe.syntax._
case class BadRequest(message: String) extends ApiError
object BadRequest {
  implicit val encodeBadRequest: ObjectEncoder[BadRequest] = {
    val readOnlyKeys = Set[String]()
    ObjectEncoder
      .instance[BadRequest] { value =>
        JsonObject.fromIterable(Vector(("message", value.message.asJson)))
      }
      .mapJsonObject { jo =>
        // The read-only key set is empty, so this filter keeps every key.
        jo.filterKeys(key => !(readOnlyKeys contains key))
      }
  }
  implicit val decodeBadRequest: Decoder[BadRequest] = new Decoder[BadRequest] {
    final def apply(c: HCursor): Result[BadRequest] =
      for (v0 <- c.downField("message").as[String]) yield BadRequest(v0)
  }

}
