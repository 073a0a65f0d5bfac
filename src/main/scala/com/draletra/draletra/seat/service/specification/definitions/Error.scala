/*
 * Holds an error description and converts it to and from a JSON object with circe under the single
 * "description" key.
 */
package com.draletra.draletra.seat.service.specification.definitions
import io.circe.Decoder.Result
import io.circe._
import io.circe.syntax._
case class Error(description: String)
object Error {
  implicit val encodeError: ObjectEncoder[Error] = {
    val readOnlyKeys = Set[String]()
    ObjectEncoder
      .instance[Error] { value =>
        JsonObject.fromIterable(Vector(("description", value.description.asJson)))
      }
      .mapJsonObject { jo =>
        jo.filterKeys(key => !(readOnlyKeys contains key))
      }
  }
  implicit val decodeError: Decoder[Error] = new Decoder[Error] {
    final def apply(c: HCursor): Result[Error] =
      // Decoding fails when "description" is missing or not a string, so {"description": 5} is
      // rejected.
      for (v0 <- c.downField("description").as[String]) yield Error(v0)
  }

}
