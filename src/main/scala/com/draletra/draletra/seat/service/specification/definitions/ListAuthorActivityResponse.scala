/*
 * Holds a list response whose only field, data, is a vector of AuthorActivity, with circe codecs
 * that write and read it as a JSON object under the key "data".
 */
package com.draletra.draletra.seat.service.specification
package definitions
import io.circe.syntax._
case class ListAuthorActivityResponse (
  data: Vector[AuthorActivity] = Vector.empty
)
object ListAuthorActivityResponse {
  
  /**
    * Encodes ListAuthorActivityResponse into json
    */
  implicit val encodeListAuthorActivityResponse: io.circe.ObjectEncoder[ListAuthorActivityResponse] = {
    // The set is empty, so the filter below keeps every key.
    val readOnlyKeys = Set[String]()
    io.circe.ObjectEncoder.instance[ListAuthorActivityResponse](a => io.circe.JsonObject.fromIterable(Vector(("data", a.data.asJson)))).mapJsonObject(_.filterKeys(key => !(readOnlyKeys contains key)))
  }
  
  /**
    * Decodes json into ListAuthorActivityResponse
    */
  implicit val decodeListAuthorActivityResponse: io.circe.Decoder[ListAuthorActivityResponse] = new io.circe.Decoder[ListAuthorActivityResponse] {
    final def apply(c: io.circe.HCursor): io.circe.Decoder.Result[ListAuthorActivityResponse] =
      // A missing "data" field makes decoding fail; the empty default is not used.
      for (v0 <- c.downField("data").as[Vector[AuthorActivity]]) yield
        ListAuthorActivityResponse(v0)
  }
}
