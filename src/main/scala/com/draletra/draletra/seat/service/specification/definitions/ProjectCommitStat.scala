/*
 * Holds a project's commit count and optional first and last commit instants, with circe JSON
 * codecs that map each field to a key of the same name.
 */
package com.draletra.draletra.seat.service.specification.definitions
case class ProjectCommitStat(projectId: Long, firstCommit: Option[java.time.Instant] = None, lastCommit: Option[java.time.Instant] = None, numberOfCommits: Long)

object ProjectCommitStat {
  import io.circe.syntax._

  implicit val encodeProjectCommitStat: _root_.io.circe.ObjectEncoder[ProjectCommitStat] = {
    val readOnlyKeys = Set[String]()
    // With readOnlyKeys empty the filter drops nothing, and an absent instant is written as JSON
    // null rather than omitted.
    _root_.io.circe.ObjectEncoder.instance[ProjectCommitStat](a => _root_.io.circe.JsonObject.fromIterable(Vector(("projectId", a.projectId.asJson), ("firstCommit", a.firstCommit.asJson), ("lastCommit", a.lastCommit.asJson), ("numberOfCommits", a.numberOfCommits.asJson)))).mapJsonObject(_.filterKeys(key => !(readOnlyKeys contains key)))
  }

  implicit val decodeProjectCommitStat: _root_.io.circe.Decoder[ProjectCommitStat] = new _root_.io.circe.Decoder[ProjectCommitStat] {
    final def apply(c: _root_.io.circe.HCursor): _root_.io.circe.Decoder.Result[ProjectCommitStat] =
      // Decoding stops at the first failing field; a missing or null commit instant becomes None,
      // but a missing projectId or numberOfCommits fails.
      for (
        projectId <- c.downField("projectId").as[Long];
        firstCommit <- c.downField("firstCommit").as[Option[java.time.Instant]];
        lastCommit <- c.downField("lastCommit").as[Option[java.time.Instant]];
        numberOfCommits <- c.downField("numberOfCommits").as[Long]
      ) yield ProjectCommitStat(projectId, firstCommit, lastCommit, numberOfCommits)
  }
}
