/*
 * Circe JSON mapping for a list of removed strings: the encoder writes an object with one
 * "removed" array, and the decoder reads it back.
 */
package com.draletra.draletra.seat.service.specification.definitions

import io.circe.syntax._

case class AuthorsEmailRemovedResponse(removed: Vector[String] = Vector.empty)

object AuthorsEmailRemovedResponse {

  implicit val encodeAuthorsEmailRemovedResponse: _root_.io.circe.ObjectEncoder[AuthorsEmailRemovedResponse] = {
    // This set is empty, so the filter below keeps every key.
    val readOnlyKeys = Set[String]()
    _root_.io.circe.ObjectEncoder
      .instance[AuthorsEmailRemovedResponse](response => _root_.io.circe.JsonObject.fromIterable(Vector(("removed", response.removed.asJson))))
      .mapJsonObject(_.filterKeys(key => !(readOnlyKeys contains key)))
  }

  implicit val decodeAuthorsEmailRemovedResponse = new _root_.io.circe.Decoder[AuthorsEmailRemovedResponse] {

    override def apply(c: _root_.io.circe.HCursor): _root_.io.circe.Decoder.Result[AuthorsEmailRemovedResponse] =
      // Fails if "removed" is missing or not an array of strings; the class's empty default is not
      // used here.
      for (removedValues <- c.downField("removed").as[Vector[String]])
        yield
          AuthorsEmailRemovedResponse(
              removed = removedValues
          )
  }

}
