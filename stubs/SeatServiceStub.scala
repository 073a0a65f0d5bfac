// Stand-in, not the real server: the server behind the four client calls that SeatResource does
// not serve (activity, remove and the two suggestion lists) works from the organizations' commit
// history and can't be had here. This one reads commit records from a CSV file and computes every
// answer from them.
package com.draletra.seat.service.stub

import java.time.Instant

import akka.actor.ActorSystem
import akka.http.scaladsl.Http
import akka.http.scaladsl.server.Directives._
import akka.http.scaladsl.server.Route
import akka.http.scaladsl.unmarshalling.FromEntityUnmarshaller
import akka.http.scaladsl.util.FastFuture
import akka.stream.{ ActorMaterializer, Materializer }
import com.draletra.draletra.seat.service.specification.AkkaHttpImplicits._
import com.draletra.draletra.seat.service.specification.definitions._
import io.circe.Decoder

import scala.concurrent.duration._
import scala.concurrent.{ Await, Future }
import scala.io.Source

/**
 * One line of the commits file: organizationId,repositoryId,email,commitDate (ISO-8601 instant).
 */
case class Commit(organizationId: Long, repositoryId: Long, email: String, date: Instant)

class SeatServiceStub(private var commits: Vector[Commit]) {
  private implicit def jsonBody[T: Decoder]: FromEntityUnmarshaller[T] =
    structuredJsonEntityUnmarshaller.flatMap { _ => _ => json =>
      Decoder[T].decodeJson(json).fold(FastFuture.failed, FastFuture.successful)
    }

  private def projectStat(repositoryId: Long, of: Vector[Commit]): ProjectCommitStat =
    ProjectCommitStat(repositoryId, Some(of.map(_.date).min), Some(of.map(_.date).max), of.size.toLong)

  def activity(organizationId: Long, body: GetActivityBody): ListAuthorActivityResponse = synchronized {
    ListAuthorActivityResponse(body.emails.map { email =>
      val of = commits.filter(c => c.organizationId == organizationId && c.email == email)
      val latest = if (of.isEmpty) None else Some(of.map(_.date).max)
      AuthorActivity(email, OrganizationCommitStat(latest, of.map(_.repositoryId).distinct.size, of.size))
    })
  }

  def remove(organizationId: Long, body: RemoveAuthorsBody): AuthorsEmailRemovedResponse = synchronized {
    val inOrganization = commits.filter(_.organizationId == organizationId)
    commits = commits.filterNot(c => c.organizationId == organizationId && body.emails.contains(c.email))
    AuthorsEmailRemovedResponse(body.emails.filter(email => inOrganization.exists(_.email == email)))
  }

  /**
   * The sorted distinct emails of these records that contain search (ignoring case), the page
   * after cursor of at most limit of them, and the cursor of the next page when more remain.
   */
  private def page(of: Vector[Commit], search: Option[String], cursor: Option[String], limit: Option[Int]) = {
    val emails = of.map(_.email).distinct.filter(email => search.forall(s => email.toLowerCase.contains(s.toLowerCase)))
    val remaining = emails.sorted.filter(email => cursor.forall(email > _))
    val taken = limit.fold(remaining)(remaining.take)
    (taken.map(email => email -> of.filter(_.email == email)), if (taken.size < remaining.size) taken.lastOption else None)
  }

  def suggestedForOrganization(organizationId: Long, search: Option[String], cursor: Option[String], limit: Option[Int]) =
    synchronized {
      val (authors, next) = page(commits.filter(_.organizationId == organizationId), search, cursor, limit)
      SuggestedAuthorsResponse(authors.map {
        case (email, of) =>
          SuggestedAuthor(email, of.groupBy(_.repositoryId).toVector.sortBy(_._1).map((projectStat _).tupled))
      }, next)
    }

  def suggestedForRepository(repositoryId: Long, search: Option[String], cursor: Option[String], limit: Option[Int]) =
    synchronized {
      val (authors, next) = page(commits.filter(_.repositoryId == repositoryId), search, cursor, limit)
      RepositorySuggestedAuthorsResponse(authors.map {
        case (email, of) => RepositorySuggestedAuthor(email, projectStat(repositoryId, of))
      }, next)
    }

  val routes: Route = pathPrefix("v1") {
    (post & path("organization" / LongNumber / "authors" / "activity")) { organizationId =>
      entity(as[GetActivityBody])(body => complete(activity(organizationId, body)))
    } ~ (post & path("organization" / LongNumber / "authors" / "remove")) { organizationId =>
      entity(as[RemoveAuthorsBody])(body => complete(remove(organizationId, body)))
    } ~ (get & parameters("search".?, "cursor".?, "limit".as[Int].?)) { (search, cursor, limit) =>
      path("organization" / LongNumber / "authors" / "suggested") { organizationId =>
        complete(suggestedForOrganization(organizationId, search, cursor, limit))
      } ~ path("repository" / LongNumber / "authors" / "suggested") { repositoryId =>
        complete(suggestedForRepository(repositoryId, search, cursor, limit))
      }
    }
  }
}

object SeatServiceStub {
  def readCommits(commitsFile: String): Vector[Commit] = {
    val source = Source.fromFile(commitsFile, "UTF-8")
    try source.getLines().map(_.trim).filter(_.nonEmpty).map { line =>
      val Array(organizationId, repositoryId, email, date) = line.split(",").map(_.trim)
      Commit(organizationId.toLong, repositoryId.toLong, email, Instant.parse(date))
    }.toVector
    finally source.close()
  }

  /**
   * Binds 127.0.0.1 at port (0 for any free one) with the records of commitsFile.
   */
  def start(port: Int, commitsFile: String)(implicit system: ActorSystem, mat: Materializer): Future[Http.ServerBinding] =
    Http().bindAndHandle(new SeatServiceStub(readCommits(commitsFile)).routes, "127.0.0.1", port)

  def main(args: Array[String]): Unit = {
    implicit val system: ActorSystem = ActorSystem("SeatServiceStub")
    implicit val materializer: Materializer = ActorMaterializer()
    val binding = Await.result(start(args(0).toInt, args(1)), 30.seconds)
    println(s"Seat service stand-in listening on ${binding.localAddress}")
  }
}
