package com.draletra.draletra.seat.service.specification
package definitions
import io.circe.syntax._
case class RepositorySuggestedAuthorsResponse (
  data: Vector[RepositorySuggestedAuthor] = Vector.empty,
  cursor: Option[String] = None
)
object RepositorySuggestedAuthorsResponse {

  /**
    * Encodes RepositorySuggestedAuthorsResponse into json
    */
  implicit val encodeRepositorySuggestedAuthorsResponse: io.circe.ObjectEncoder[RepositorySuggestedAuthorsResponse] = {
    // Empty set, so both keys are written; a missing cursor is written as null.
    val readOnlyKeys = Set[String]()
    io.circe.ObjectEncoder.instance[RepositorySuggestedAuthorsResponse](a => io.circe.JsonObject.fromIterable(Vector(("data", a.data.asJson), ("cursor", a.cursor.asJson)))).mapJsonObject(_.filterKeys(key => !(readOnlyKeys contains key)))
  }

  /**
    * Decodes json into RepositorySuggestedAuthorsResponse
    */
  implicit val decodeRepositorySuggestedAuthorsResponse: io.circe.Decoder[RepositorySuggestedAuthorsResponse] = new io.circe.Decoder[RepositorySuggestedAuthorsResponse] {
    final def apply(c: io.circe.HCursor): io.circe.Decoder.Result[RepositorySuggestedAuthorsResponse] =
      // "data" is required; an absent or null "cursor" means the last page.
      for (v0 <- c.downField("data").as[Vector[RepositorySuggestedAuthor]]; v1 <- c.downField("cursor").as[Option[String]]) yield
        RepositorySuggestedAuthorsResponse(v0, v1)
  }
}
