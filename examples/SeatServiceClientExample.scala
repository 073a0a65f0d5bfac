package com.draletra.seat.service.api.client

import java.net.URL

import akka.actor.ActorSystem
import akka.http.scaladsl.Http
import com.draletra.draletra.seat.service.specification.definitions.{ AuthorBody, GetActivityBody, RemoveAuthorsBody }
import com.draletra.draletra.seat.service.specification.seat.CreateAuthorResponse

import scala.concurrent.duration._
import scala.concurrent.{ Await, Future }

/**
 * `main serviceUrl stubUrl`: the seat service's four calls, then the stand-in's four, each
 * printed as the client returns it.
 */
object SeatServiceClientExample {
  def main(args: Array[String]): Unit = {
    // Any number of arguments other than two throws a MatchError before the actor system starts.
    val Array(serviceUrl, stubUrl) = args
    val system = ActorSystem("SeatServiceClientExample")
    def show[T](name: String, result: Future[T]): T = {
      val value = Await.result(result, 30.seconds)
      println(s"$name: $value")
      value
    }
    try {
      val service = SeatServiceClient(new URL(serviceUrl))(system).client
      show("createAuthor", service.createAuthor(1, AuthorBody(Vector("ada@example.com"))).value) match {
        case Right(CreateAuthorResponse.OK(author)) =>
          show("listAuthors", service.listAuthors(1).value)
          show("deleteAuthor", service.deleteAuthor(1, author.id).value)
        // A Left or any status other than OK skips the list and delete calls.
        case _ =>
      }
      show("createAuthors", service.createAuthors(1, Vector(AuthorBody(Vector("bob@example.com")), AuthorBody(Vector("eve@example.com")))).value)

      val stub = SeatServiceClient(new URL(stubUrl))(system).client
      show("listActivityByEmails", stub.listActivityByEmails(1, GetActivityBody(Vector("ada@example.com", "bob@example.com"))).value)
      show("suggestedAuthorsForOrganization", stub.suggestedAuthorsForOrganization(1, search = Some("example"), limit = Some(2)).value)
      show("suggestedAuthorsForRepository", stub.suggestedAuthorsForRepository(10).value)
      show("removeAuthors", stub.removeAuthors(1, RemoveAuthorsBody(Vector("bob@example.com"))).value)
    } finally {
      Await.result(Http(system).shutdownAllConnectionPools(), 30.seconds)
      Await.result(system.terminate(), 30.seconds)
    }
  }
}
