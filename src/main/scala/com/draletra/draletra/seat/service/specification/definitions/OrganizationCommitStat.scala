/*
 * Defines an organization's commit statistics and the circe codecs that map each field to a key of
 * the same name, so an encoded value decodes back to an equal one.
 */
package com.draletra.draletra.seat.service.specification.definitions

import java.time.Instant

import io.circe.Decoder.Result
import io.circe.syntax._
import io.circe.{Decoder, HCursor, JsonObject, ObjectEncoder}

case class OrganizationCommitStat(lastestCommitDate: Option[Instant] = None,
                                  numberOfRepositories: Int,
                                  numberOfCommits: Int)

object OrganizationCommitStat {
  /**
   * A None date is written as a JSON null rather than leaving the key out.
   */
  implicit val encodeOrganizationCommitStat: ObjectEncoder[OrganizationCommitStat] = {
    // Keys in this set are dropped from the output; the set is empty, so all three keys are
    // written.
    val readOnlyKeys = Set[String]()
    ObjectEncoder
      .instance[OrganizationCommitStat](a =>
        JsonObject.fromIterable(
          Vector(
            ("lastestCommitDate", a.lastestCommitDate.asJson),
            ("numberOfRepositories", a.numberOfRepositories.asJson),
            ("numberOfCommits", a.numberOfCommits.asJson)
          )
        )
      )
      .mapJsonObject(_.filterKeys(key => !(readOnlyKeys contains key)))
  }
  implicit val decodeOrganizationCommitStat: Decoder[OrganizationCommitStat] =
    new Decoder[OrganizationCommitStat] {
      final def apply(c: HCursor): Result[OrganizationCommitStat] =
        for {
          // A missing or null key decodes to None; the for-comprehension stops at the first field
          // that fails and returns that error.
          v0 <- c.downField("lastestCommitDate").as[Option[Instant]]
          v1 <- c.downField("numberOfRepositories").as[Int]
          v2 <- c.downField("numberOfCommits").as[Int]
        } yield OrganizationCommitStat(v0, v1, v2)
    }
}
