/*
 * Writes a temporary CSV of seven commits, serves it with SeatServiceStub on a free port, and
 * checks every stub call through the generated client against values worked out by hand. The calls
 * cover activity, paged organization suggestions, repository suggestions, removal and removal's
 * effect on later activity. The file is deleted and the actor system terminated in finally.
 */
package com.draletra.seat.service.api.client

import java.net.URL
import java.nio.file.Files
import java.time.Instant

import akka.actor.ActorSystem
import akka.stream.{ ActorMaterializer, Materializer }
import com.draletra.draletra.seat.service.specification.definitions._
import com.draletra.draletra.seat.service.specification.seat._
import com.draletra.seat.service.stub.SeatServiceStub
import org.junit.Assert._
import org.junit.Test

import scala.concurrent.duration._
import scala.concurrent.{ Await, Future }

class StubbedClientCallsTest {
  private def await[T](future: Future[T]): T = Await.result(future, 30.seconds)
  /**
   * Builds a 2026 instant from "MM-ddTHH". For example, at("03-01T00") is
   * Some(2026-03-01T00:00:00Z).
   */
  private def at(day: String) = Some(Instant.parse(s"2026-$day:00:00Z"))

  @Test def computesActivitySuggestionsAndRemovalFromTheCommits(): Unit = {
    val commitsFile = Files.createTempFile("commits", ".csv")
    Files.write(commitsFile, Seq(
      "1,10,ada@example.com,2026-01-01T00:00:00Z",
      "1,10,ada@example.com,2026-03-01T00:00:00Z",
      "1,11,ada@example.com,2026-02-01T00:00:00Z",
      "1,10,bob@example.com,2026-01-15T00:00:00Z",
      "1,11,cy@example.com,2026-04-01T00:00:00Z",
      "1,11,dan@other.org,2026-04-02T00:00:00Z",
      "2,20,ada@example.com,2026-05-01T00:00:00Z"
    ).mkString("\n").getBytes("UTF-8"))
    implicit val system: ActorSystem = ActorSystem("StubbedClientCallsTest")
    implicit val materializer: Materializer = ActorMaterializer()
    try {
      val binding = await(SeatServiceStub.start(0, commitsFile.toString))
      val client = SeatServiceClient(new URL(s"http://127.0.0.1:${binding.localAddress.getPort}")).client

      // Ada has three commits in organization 1 across repositories 10 and 11, the latest on
      // 03-01, which gives (03-01, 2, 3). Her organization 2 commit is not counted, and an email
      // with no commits gets (None, 0, 0).
      assertEquals(
        Right(ListActivityByEmailsResponse.OK(ListAuthorActivityResponse(Vector(
          AuthorActivity("ada@example.com", OrganizationCommitStat(at("03-01T00"), 2, 3)),
          AuthorActivity("zed@example.com", OrganizationCommitStat(None, 0, 0))
        )))),
        await(client.listActivityByEmails(1, GetActivityBody(Vector("ada@example.com", "zed@example.com"))).value)
      )

      // Her stats are grouped per repository in id order, each with first date, last date and
      // commit count.
      val ada = SuggestedAuthor("ada@example.com", Vector(
        ProjectCommitStat(10, at("01-01T00"), at("03-01T00"), 2), ProjectCommitStat(11, at("02-01T00"), at("02-01T00"), 1)))
      val bob = SuggestedAuthor("bob@example.com", Vector(ProjectCommitStat(10, at("01-15T00"), at("01-15T00"), 1)))
      assertEquals(
        Right(SuggestedAuthorsForOrganizationResponse.OK(SuggestedAuthorsResponse(Vector(ada, bob), Some("bob@example.com")))),
        await(client.suggestedAuthorsForOrganization(1, search = Some("EXAMPLE"), limit = Some(2)).value)
      )
      val cy = SuggestedAuthor("cy@example.com", Vector(ProjectCommitStat(11, at("04-01T00"), at("04-01T00"), 1)))
      // Resuming after bob returns only cy, and with nothing left the cursor is None.
      assertEquals(
        Right(SuggestedAuthorsForOrganizationResponse.OK(SuggestedAuthorsResponse(Vector(cy), None))),
        await(client.suggestedAuthorsForOrganization(1, Some("EXAMPLE"), Some("bob@example.com"), Some(2)).value)
      )

      // Repository 10 holds only ada's two commits and bob's one, so with no limit everything fits
      // and the cursor is None.
      assertEquals(
        Right(SuggestedAuthorsForRepositoryResponse.OK(RepositorySuggestedAuthorsResponse(Vector(
          RepositorySuggestedAuthor("ada@example.com", ada.projectCommitStats.head),
          RepositorySuggestedAuthor("bob@example.com", bob.projectCommitStats.head)
        ), None))),
        await(client.suggestedAuthorsForRepository(10).value)
      )

      // Only ada has commits in organization 1, so zed is not reported as removed.
      assertEquals(
        Right(RemoveAuthorsResponse.OK(AuthorsEmailRemovedResponse(Vector("ada@example.com")))),
        await(client.removeAuthors(1, RemoveAuthorsBody(Vector("ada@example.com", "zed@example.com"))).value)
      )
      // The removal deleted ada's organization 1 commits, so her activity there is now empty.
      assertEquals(
        Right(ListActivityByEmailsResponse.OK(ListAuthorActivityResponse(Vector(
          AuthorActivity("ada@example.com", OrganizationCommitStat(None, 0, 0))
        )))),
        await(client.listActivityByEmails(1, GetActivityBody(Vector("ada@example.com"))).value)
      )
      // Her organization 2 commit is untouched by the removal.
      assertEquals(
        Right(ListActivityByEmailsResponse.OK(ListAuthorActivityResponse(Vector(
          AuthorActivity("ada@example.com", OrganizationCommitStat(at("05-01T00"), 1, 1))
        )))),
        await(client.listActivityByEmails(2, GetActivityBody(Vector("ada@example.com"))).value)
      )
    } finally {
      await(system.terminate())
      Files.delete(commitsFile)
    }
  }
}
