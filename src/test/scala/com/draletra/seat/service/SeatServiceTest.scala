/*
 * Drives the real routes with an InMemorySeatHandler through the generated client, on an ephemeral
 * port of 127.0.0.1. It creates, lists and deletes authors, then checks how an unmodelled status
 * and a malformed body come back. Server and client run on separate actor systems, and both are
 * terminated in finally.
 */
package com.draletra.seat.service

import java.net.URL

import akka.actor.ActorSystem
import akka.http.scaladsl.Http
import akka.http.scaladsl.model._
import akka.stream.{ ActorMaterializer, Materializer }
import com.draletra.draletra.seat.service.specification.definitions.{ Author, AuthorBody, Error }
import com.draletra.draletra.seat.service.specification.seat._
import com.draletra.seat.service.api.client.SeatServiceClient
import org.junit.Assert._
import org.junit.Test

import scala.concurrent.duration._
import scala.concurrent.{ Await, Future }

class SeatServiceTest {
  private def await[T](future: Future[T]): T = Await.result(future, 30.seconds)

  @Test def createsListsAndDeletesAuthorsThroughTheClient(): Unit = {
    implicit val system: ActorSystem = ActorSystem("SeatServiceTest")
    implicit val materializer: Materializer = ActorMaterializer()
    val clientSystem = ActorSystem("SeatServiceTestClient")
    try {
      // Port 0 lets the OS choose a free port, which is read back from the binding.
      val binding = await(SeatService.bind(new InMemorySeatHandler, "127.0.0.1", 0))
      val url = s"http://127.0.0.1:${binding.localAddress.getPort}"
      val client = SeatServiceClient(new URL(url))(clientSystem).client

      // Ids 1, 2 and 3 follow from the handler's fresh counter and the order of the two create
      // calls.
      val first = Author(1, Vector("a@x.com"))
      val others = Vector(Author(2, Vector("b@x.com", "c@x.com")), Author(3, Vector.empty))
      assertEquals(Right(CreateAuthorResponse.OK(first)), await(client.createAuthor(7, AuthorBody(first.emails)).value))
      assertEquals(
        Right(CreateAuthorsResponse.OK(others)),
        await(client.createAuthors(7, others.map(author => AuthorBody(author.emails))).value)
      )
      assertEquals(Right(ListAuthorsResponse.OK(first +: others)), await(client.listAuthors(7).value))
      // The handler's listAuthors takes no filter, so the extra argument still yields all three
      // authors.
      assertEquals(Right(ListAuthorsResponse.OK(first +: others)), await(client.listAuthors(7, Some("a@x")).value))
      assertEquals(Right(ListAuthorsResponse.OK(Vector.empty)), await(client.listAuthors(8).value))

      assertEquals(Right(DeleteAuthorResponse.OK), await(client.deleteAuthor(7, 2).value))
      assertEquals(Right(ListAuthorsResponse.OK(Vector(first, others(1)))), await(client.listAuthors(7).value))
      // A second delete of id 2 finds nothing to remove and gets BadRequest.
      assertEquals(
        Right(DeleteAuthorResponse.BadRequest(Error("2 is not an author of organization 7"))),
        await(client.deleteAuthor(7, 2).value)
      )

      // The service has no route for repository suggestions, so the client hands back the raw 404
      // as Left(Right(response)). Its entity is drained so that the connection is released.
      await(client.suggestedAuthorsForRepository(1).value) match {
        case Left(Right(unserved)) =>
          unserved.discardEntityBytes()
          assertEquals(StatusCodes.NotFound, unserved.status)
        case other => fail(s"an unmodelled status should come back as the response, got $other")
      }

      // This is sent as a raw request because a typed AuthorBody always carries emails. With
      // "email" in place of "emails" the body fails to decode and the route answers 400.
      val withoutEmails = HttpRequest(
        HttpMethods.POST,
        s"$url/v1/organization/1/author",
        entity = HttpEntity(ContentTypes.`application/json`, """{"email":["x"]}""")
      )
      val response = await(Http().singleRequest(withoutEmails))
      response.discardEntityBytes()
      assertEquals(StatusCodes.BadRequest, response.status)
    } finally {
      await(clientSystem.terminate())
      await(system.terminate())
    }
  }
}
