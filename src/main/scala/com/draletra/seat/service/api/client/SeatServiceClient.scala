/*
 * Wraps one Akka actor system into a SeatClient for a base URL, keeping the materializer,
 * dispatcher and request-sending function as implicits while the client is built.
 */
package com.draletra.seat.service.api.client

import java.net.URL

import akka.actor.ActorSystem
import akka.http.scaladsl.Http
import akka.http.scaladsl.model.{HttpRequest, HttpResponse}
import akka.stream.ActorMaterializer
import com.draletra.draletra.seat.service.specification.seat.SeatClient

import scala.concurrent.{ExecutionContext, Future}

object SeatServiceClient {
  /**
   * The default is evaluated per call, so each call with no implicit system in scope starts a new
   * ActorSystem.
   */
  def apply(url: URL)(implicit system: ActorSystem = ActorSystem("SeatServiceClient")): SeatServiceClient = {
    new SeatServiceClient(url)(system)
  }
}

class SeatServiceClient(url: URL)(implicit system: ActorSystem) {
  private implicit val materializer: ActorMaterializer = ActorMaterializer()
  private implicit val executionContext: ExecutionContext = system.dispatcher
  private implicit val clientRequestToResponse: HttpRequest => Future[HttpResponse] =
    request => Http(system).singleRequest(request)

  /**
   * Lazy, so the client is built on first access, with the implicits above in scope.
   */
  lazy val client: SeatClient = SeatClient(url.toString)
}
