package com.draletra.draletra.seat.service.specification

import akka.http.scaladsl.marshalling.{ Marshaller, ToEntityMarshaller }
import akka.http.scaladsl.model.{ HttpEntity, MediaTypes, Uri }
import akka.http.scaladsl.server.Directive0
import akka.http.scaladsl.server.Directives._
import akka.http.scaladsl.unmarshalling.{ FromEntityUnmarshaller, Unmarshaller }
import akka.http.scaladsl.util.FastFuture
import com.draletra.draletra.seat.service.specification.Implicits._
import io.circe.{ Encoder, Json }

object AkkaHttpImplicits {
  implicit def addShowPath[T: Show]: AddPath[T] =
    AddPath.build(value => Uri.Path.Segment(Show[T].show(value), Uri.Path.Empty).toString)

  implicit def addShowArg[T: Show]: AddArg[T] =
    AddArg.build(key => value => Uri.Query(key -> Show[T].show(value)).toString)

  /**
   * Writes any value with a circe Encoder as an application/json entity.
   */
  implicit def jsonEntityMarshaller[T](implicit encoder: Encoder[T]): ToEntityMarshaller[T] =
    Marshaller.withFixedContentType(MediaTypes.`application/json`) { value =>
      HttpEntity(MediaTypes.`application/json`, encoder(value).noSpaces)
    }

  /**
   * Reads an application/json entity as Json; an entity of another type, an empty one or text
   * that is not JSON fails.
   */
  val structuredJsonEntityUnmarshaller: FromEntityUnmarshaller[Json] =
    Unmarshaller.stringUnmarshaller
      .forContentTypes(MediaTypes.`application/json`)
      .flatMap(_ => _ => text => io.circe.parser.parse(text).fold(FastFuture.failed, FastFuture.successful))

  /**
   * Drains the request entity before the inner route runs.
   */
  val discardEntity: Directive0 =
    extractMaterializer.flatMap { implicit mat =>
      extractRequest.flatMap(request => onSuccess(request.discardEntityBytes().future)).tflatMap(_ => pass)
    }
}
