/*
 * Serves the routes that SeatResource builds for a SeatHandler, and bind is shared by main and the
 * tests. main binds an InMemorySeatHandler on every interface and waits up to 30 seconds for the
 * binding. It then returns while the actor system keeps the process running.
 */
package com.draletra.seat.service

import akka.actor.ActorSystem
import akka.http.scaladsl.Http
import akka.stream.{ ActorMaterializer, Materializer }
import com.draletra.draletra.seat.service.specification.seat.{ SeatHandler, SeatResource }

import scala.concurrent.duration._
import scala.concurrent.{ Await, Future }

/**
 * Starts the seat service: `main [port]` (8080 when none) binds all interfaces and keeps running.
 */
object SeatService {
  def bind(handler: SeatHandler, interface: String, port: Int)(
      implicit system: ActorSystem,
      mat: Materializer
  ): Future[Http.ServerBinding] =
    Http().bindAndHandle(SeatResource.routes(handler), interface, port)

  def main(args: Array[String]): Unit = {
    implicit val system: ActorSystem = ActorSystem("SeatService")
    implicit val materializer: Materializer = ActorMaterializer()
    val port = args.headOption.fold(8080)(_.toInt)
    val binding = Await.result(bind(new InMemorySeatHandler, "0.0.0.0", port), 30.seconds)
    println(s"Seat service listening on ${binding.localAddress}")
  }
}
