package com.draletra.draletra.seat.service.specification
package definitions
import io.circe.syntax._
case class SuggestedAuthorsResponse (
  data: Vector[SuggestedAuthor] = Vector.empty,
  cursor: Option[String] = None
)
object SuggestedAuthorsResponse {

  /**
    * Encodes SuggestedAuthorsResponse into json
    */
  implicit val encodeSuggestedAuthorsResponse: io.circe.ObjectEncoder[SuggestedAuthorsResponse] = {
    // Empty set, so both keys are written; a missing cursor is written as null.
    val readOnlyKeys = Set[String]()
    io.circe.ObjectEncoder.instance[SuggestedAuthorsResponse](a => io.circe.JsonObject.fromIterable(Vector(("data", a.data.asJson), ("cursor", a.cursor.asJson)))).mapJsonObject(_.filterKeys(key => !(readOnlyKeys contains key)))
  }

  /**
    * Decodes json into SuggestedAuthorsResponse
    */
  implicit val decodeSuggestedAuthorsResponse: io.circe.Decoder[SuggestedAuthorsResponse] = new io.circe.Decoder[SuggestedAuthorsResponse] {
    final def apply(c: io.circe.HCursor): io.circe.Decoder.Result[SuggestedAuthorsResponse] =
      // "data" is required; an absent or null "cursor" means the last page.
      for (v0 <- c.downField("data").as[Vector[SuggestedAuthor]]; v1 <- c.downField("cursor").as[Option[String]]) yield
        SuggestedAuthorsResponse(v0, v1)
  }
}
