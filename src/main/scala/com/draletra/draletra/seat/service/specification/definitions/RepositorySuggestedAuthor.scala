/*
 * Converts a suggested-author record (commit email plus project commit statistics) to and from
 * JSON with circe. Encoding writes both fields, and decoding reads them back.
 */
package com.draletra.draletra.seat.service.specification.definitions

import io.circe.syntax._

/**
 * @param commitEmail
 *   The commit email of the suggested author
 * @param projectCommitStat
 *   The commit statistics of the suggested author in the project
 */
case class RepositorySuggestedAuthor(commitEmail: String, projectCommitStat: ProjectCommitStat)
object RepositorySuggestedAuthor {
  implicit val encodeRepositorySuggestedAuthor: _root_.io.circe.ObjectEncoder[RepositorySuggestedAuthor] = {
    // Empty set, so the key filter below drops nothing; any name added here would be left out of
    // the encoded JSON.
    val readOnlyKeys = Set[String]()
    _root_.io.circe.ObjectEncoder
      .instance[RepositorySuggestedAuthor](a =>
        _root_.io.circe.JsonObject.fromIterable(
          Vector(("commitEmail", a.commitEmail.asJson), ("projectCommitStat", a.projectCommitStat.asJson))
        )
      )
      .mapJsonObject(_.filterKeys(key => !(readOnlyKeys contains key)))
  }
  implicit val decodeRepositorySuggestedAuthor: _root_.io.circe.Decoder[RepositorySuggestedAuthor] =
    new _root_.io.circe.Decoder[RepositorySuggestedAuthor] {
      final def apply(c: _root_.io.circe.HCursor): _root_.io.circe.Decoder.Result[RepositorySuggestedAuthor] =
        // The comprehension over the Either result stops at the first failure, so a missing
        // commitEmail is reported before projectCommitStat is read.
        for (v0 <- c.downField("commitEmail").as[String];
             v1 <- c.downField("projectCommitStat").as[ProjectCommitStat])
          yield RepositorySuggestedAuthor(v0, v1)
    }
}
