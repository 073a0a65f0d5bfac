/*
 * Serves four author endpoints under an organization path and translates between HTTP and the
 * SeatHandler interface. routes matches each request by method and path, decodes any JSON body
 * with the decoders defined here, and calls the matching handler method. The handler also receives
 * the companion object of the endpoint's response type as `respond` and builds its result through
 * it. That companion's implicit marshaller then turns the result into an HttpResponse whose status
 * comes from the chosen case. An implicit Materializer must be in scope when calling routes.
 */
package com.draletra.draletra.seat.service.specification.seat

import akka.http.scaladsl.marshalling._
import akka.http.scaladsl.model._
import akka.http.scaladsl.server.Directives._
import akka.http.scaladsl.server.Route
import akka.http.scaladsl.unmarshalling._
import akka.http.scaladsl.util.FastFuture
import akka.stream.Materializer
import com.draletra.draletra.seat.service.specification.AkkaHttpImplicits._
import com.draletra.draletra.seat.service.specification.definitions.{ Author, AuthorBody, Error }
import io.circe.Decoder

import scala.concurrent.{ ExecutionContext, Future }
import scala.language.implicitConversions

object SeatResource {

  /**
   * Two stages: the entity is taken from the request, then parsed as JSON and decoded into
   * AuthorBody. A decoding failure becomes a failed future, so the entity directive fails and the
   * handler is never called.
   */
  val createAuthorDecoder: FromRequestUnmarshaller[AuthorBody] = {
    val extractEntity =
      implicitly[FromMessageUnmarshaller[HttpEntity]]
    // The two ignored curried parameters are the ExecutionContext and Materializer the
    // unmarshaller framework supplies; decoding is synchronous, so neither is needed.
    val unmarshalEntity = structuredJsonEntityUnmarshaller.flatMap { _ => _ => json =>
      Decoder[AuthorBody]
        .decodeJson(json)
        .fold(FastFuture.failed, FastFuture.successful)
    }
    // andThen fixes the order: the raw entity must be extracted before the JSON stage can read it.
    extractEntity.andThen(unmarshalEntity)
  }

  val createAuthorsDecoder: FromRequestUnmarshaller[IndexedSeq[AuthorBody]] = {
    val extractEntity =
      implicitly[FromMessageUnmarshaller[HttpEntity]]
    val unmarshalEntity = structuredJsonEntityUnmarshaller.flatMap { _ => _ => json =>
      // The collection decoder is passed explicitly to build an IndexedSeq. An empty JSON array
      // decodes to an empty sequence, and a non-array body fails decoding.
      Decoder[IndexedSeq[AuthorBody]](Decoder.decodeIterable[AuthorBody, IndexedSeq])
        .decodeJson(json)
        .fold(FastFuture.failed, FastFuture.successful)
    }
    extractEntity.andThen(unmarshalEntity)
  }

  /**
   * Alternatives joined with ~ are tried in order until one accepts. path must match the whole
   * remaining path, and LongNumber only accepts a segment that parses as a Long, so POST
   * /v1/organization/42/author yields organizationId = 42 while /v1/organization/abc/author
   * matches nothing.
   */
  def routes(handler: SeatHandler)(implicit mat: Materializer): Route = {
    post {
      path("v1" / "organization" / LongNumber / "author") { organizationId =>
        entity(as[AuthorBody](createAuthorDecoder)) { body =>
          // complete finds createAuthorTRM in the companion's implicit scope, so whichever case
          // the handler returns sets the status code.
          complete(handler.createAuthor(createAuthorResponse)(organizationId = organizationId, body = body))
        }
      }
    } ~ delete {
      path("v1" / "organization" / LongNumber / "author" / LongNumber) { (organizationId, authorId) =>
        discardEntity {
          // Both numeric segments are extracted in path order: DELETE /v1/organization/7/author/15
          // gives organizationId = 7, authorId = 15.
          complete(handler.deleteAuthor(deleteAuthorResponse)(organizationId = organizationId, authorId = authorId))
        }
      }
    } ~ post {
      // Same path prefix as the GET below; the HTTP method alone separates bulk creation from
      // listing.
      path("v1" / "organization" / LongNumber / "authors") { organizationId =>
        entity(as[IndexedSeq[AuthorBody]](createAuthorsDecoder)) { body =>
          complete(handler.createAuthors(createAuthorsResponse)(organizationId = organizationId, body = body))
        }
      }
    } ~ get {
      path("v1" / "organization" / LongNumber / "authors") { organizationId =>
        discardEntity {
          complete(handler.listAuthors(listAuthorsResponse)(organizationId = organizationId))
        }
      }
    }
  }

  /**
   * Sealed so the match in createAuthorTR is checked for exhaustiveness; each case fixes its
   * status code through the constructor argument.
   */
  sealed abstract class createAuthorResponse(val statusCode: StatusCode)
  case class createAuthorResponseOK(value: Author) extends createAuthorResponse(StatusCodes.OK)
  case class createAuthorResponseBadRequest(value: Error) extends createAuthorResponse(StatusCodes.BadRequest)
  case class createAuthorResponseInternalServerError(value: Error) extends createAuthorResponse(StatusCodes.InternalServerError)
  object createAuthorResponse {
    implicit val createAuthorTRM: ToResponseMarshaller[createAuthorResponse] =
      // Adapts createAuthorTR to the ToResponseMarshaller shape, passing along the
      // ExecutionContext the framework supplies at marshalling time.
      Marshaller { implicit ec => resp =>
        createAuthorTR(resp)
      }

    /**
     * Each case marshals its payload to an entity with whichever implicit marshaller is in scope
     * for Author or Error. It wraps the result in a single Opaque marshalling, so content
     * negotiation has no alternatives to choose from.
     */
    implicit def createAuthorTR(value: createAuthorResponse)(
      implicit ec: ExecutionContext
    ): Future[List[Marshalling[HttpResponse]]] = value match {
      case r: createAuthorResponseOK =>
        Marshal(r.value).to[ResponseEntity].map { entity =>
          Marshalling.Opaque(() => HttpResponse(status = r.statusCode, entity = entity)) :: Nil
        }
      case r: createAuthorResponseBadRequest =>
        Marshal(r.value).to[ResponseEntity].map { entity =>
          Marshalling.Opaque(() => HttpResponse(status = r.statusCode, entity = entity)) :: Nil
        }
      case r: createAuthorResponseInternalServerError =>
        Marshal(r.value).to[ResponseEntity].map { entity =>
          Marshalling.Opaque(() => HttpResponse(status = r.statusCode, entity = entity)) :: Nil
        }
    }

    /**
     * Lets a handler write respond(author): the implicit view selects OKEv and yields a 200
     * response.
     */
    def apply[T](value: T)(implicit ev: T => createAuthorResponse): createAuthorResponse = ev(value)

    /**
     * These conversions let a handler return plain values where the response type is expected.
     */
    implicit def BadRequestEv(value: Error): createAuthorResponse = BadRequest(value)
    implicit def InternalServerErrorEv(value: Error): createAuthorResponse = InternalServerError(value)
    implicit def OKEv(value: Author): createAuthorResponse = OK(value)

    def OK(value: Author): createAuthorResponse = createAuthorResponseOK(value)
    def BadRequest(value: Error): createAuthorResponse = createAuthorResponseBadRequest(value)
    def InternalServerError(value: Error): createAuthorResponse = createAuthorResponseInternalServerError(value)
  }

  sealed abstract class deleteAuthorResponse(val statusCode: StatusCode)
  /**
   * A case object because a successful delete carries no payload.
   */
  case object deleteAuthorResponseOK extends deleteAuthorResponse(StatusCodes.OK)
  case class deleteAuthorResponseBadRequest(value: Error) extends deleteAuthorResponse(StatusCodes.BadRequest)
  case class deleteAuthorResponseInternalServerError(value: Error) extends deleteAuthorResponse(StatusCodes.InternalServerError)
  object deleteAuthorResponse {
    implicit val deleteAuthorTRM: ToResponseMarshaller[deleteAuthorResponse] =
      Marshaller { implicit ec => resp =>
        deleteAuthorTR(resp)
      }

    implicit def deleteAuthorTR(value: deleteAuthorResponse)(
      implicit ec: ExecutionContext
    ): Future[List[Marshalling[HttpResponse]]] = value match {
      // The backticks make this a match against the existing object rather than a fresh variable
      // that would catch every value.
      case r @ `deleteAuthorResponseOK` =>
        // no body for a successful delete
        Future.successful(Marshalling.Opaque(() => HttpResponse(r.statusCode)) :: Nil)
      case r: deleteAuthorResponseBadRequest =>
        Marshal(r.value).to[ResponseEntity].map { entity =>
          Marshalling.Opaque(() => HttpResponse(status = r.statusCode, entity = entity)) :: Nil
        }
      case r: deleteAuthorResponseInternalServerError =>
        Marshal(r.value).to[ResponseEntity].map { entity =>
          Marshalling.Opaque(() => HttpResponse(status = r.statusCode, entity = entity)) :: Nil
        }
    }

    def apply[T](value: T)(implicit ev: T => deleteAuthorResponse): deleteAuthorResponse = ev(value)

    implicit def BadRequestEv(value: Error): deleteAuthorResponse = BadRequest(value)
    implicit def InternalServerErrorEv(value: Error): deleteAuthorResponse = InternalServerError(value)

    /**
     * Unlike the other companions there is no OK conversion, since no payload exists to convert;
     * handlers call respond.OK directly.
     */
    def OK: deleteAuthorResponse = deleteAuthorResponseOK
    def BadRequest(value: Error): deleteAuthorResponse = deleteAuthorResponseBadRequest(value)
    def InternalServerError(value: Error): deleteAuthorResponse = deleteAuthorResponseInternalServerError(value)
  }

  sealed abstract class createAuthorsResponse(val statusCode: StatusCode)
  /**
   * The OK payload is the whole created sequence, marshalled as one entity.
   */
  case class createAuthorsResponseOK(value: IndexedSeq[Author]) extends createAuthorsResponse(StatusCodes.OK)
  case class createAuthorsResponseBadRequest(value: Error) extends createAuthorsResponse(StatusCodes.BadRequest)
  case class createAuthorsResponseInternalServerError(value: Error) extends createAuthorsResponse(StatusCodes.InternalServerError)
  object createAuthorsResponse {
    implicit val createAuthorsTRM: ToResponseMarshaller[createAuthorsResponse] =
      Marshaller { implicit ec => resp =>
        createAuthorsTR(resp)
      }

    implicit def createAuthorsTR(value: createAuthorsResponse)(
      implicit ec: ExecutionContext
    ): Future[List[Marshalling[HttpResponse]]] = value match {
      case r: createAuthorsResponseOK =>
        // An empty sequence still produces status 200, with the marshalled empty collection as its
        // body.
        Marshal(r.value).to[ResponseEntity].map { entity =>
          Marshalling.Opaque(() => HttpResponse(status = r.statusCode, entity = entity)) :: Nil
        }
      case r: createAuthorsResponseBadRequest =>
        Marshal(r.value).to[ResponseEntity].map { entity =>
          Marshalling.Opaque(() => HttpResponse(status = r.statusCode, entity = entity)) :: Nil
        }
      case r: createAuthorsResponseInternalServerError =>
        Marshal(r.value).to[ResponseEntity].map { entity =>
          Marshalling.Opaque(() => HttpResponse(status = r.statusCode, entity = entity)) :: Nil
        }
    }

    def apply[T](value: T)(implicit ev: T => createAuthorsResponse): createAuthorsResponse = ev(value)

    implicit def BadRequestEv(value: Error): createAuthorsResponse = BadRequest(value)
    implicit def InternalServerErrorEv(value: Error): createAuthorsResponse = InternalServerError(value)
    implicit def OKEv(value: IndexedSeq[Author]): createAuthorsResponse = OK(value)

    def OK(value: IndexedSeq[Author]): createAuthorsResponse = createAuthorsResponseOK(value)
    def BadRequest(value: Error): createAuthorsResponse = createAuthorsResponseBadRequest(value)
    def InternalServerError(value: Error): createAuthorsResponse = createAuthorsResponseInternalServerError(value)
  }

  sealed abstract class listAuthorsResponse(val statusCode: StatusCode)
  /**
   * Same three-case shape as createAuthorsResponse, but reached through the GET route, which reads
   * no request body.
   */
  case class listAuthorsResponseOK(value: IndexedSeq[Author]) extends listAuthorsResponse(StatusCodes.OK)
  case class listAuthorsResponseBadRequest(value: Error) extends listAuthorsResponse(StatusCodes.BadRequest)
  case class listAuthorsResponseInternalServerError(value: Error) extends listAuthorsResponse(StatusCodes.InternalServerError)
  object listAuthorsResponse {
    implicit val listAuthorsTRM: ToResponseMarshaller[listAuthorsResponse] =
      Marshaller { implicit ec => resp =>
        listAuthorsTR(resp)
      }

    implicit def listAuthorsTR(value: listAuthorsResponse)(
      implicit ec: ExecutionContext
    ): Future[List[Marshalling[HttpResponse]]] = value match {
      case r: listAuthorsResponseOK =>
        Marshal(r.value).to[ResponseEntity].map { entity =>
          Marshalling.Opaque(() => HttpResponse(status = r.statusCode, entity = entity)) :: Nil
        }
      case r: listAuthorsResponseBadRequest =>
        Marshal(r.value).to[ResponseEntity].map { entity =>
          Marshalling.Opaque(() => HttpResponse(status = r.statusCode, entity = entity)) :: Nil
        }
      case r: listAuthorsResponseInternalServerError =>
        Marshal(r.value).to[ResponseEntity].map { entity =>
          Marshalling.Opaque(() => HttpResponse(status = r.statusCode, entity = entity)) :: Nil
        }
    }

    /**
     * With an IndexedSeq[Author] argument the view picks OKEv, giving a 200 listing.
     */
    def apply[T](value: T)(implicit ev: T => listAuthorsResponse): listAuthorsResponse = ev(value)

    implicit def BadRequestEv(value: Error): listAuthorsResponse = BadRequest(value)
    implicit def InternalServerErrorEv(value: Error): listAuthorsResponse = InternalServerError(value)
    implicit def OKEv(value: IndexedSeq[Author]): listAuthorsResponse = OK(value)

    def OK(value: IndexedSeq[Author]): listAuthorsResponse = listAuthorsResponseOK(value)
    def BadRequest(value: Error): listAuthorsResponse = listAuthorsResponseBadRequest(value)
    def InternalServerError(value: Error): listAuthorsResponse = listAuthorsResponseInternalServerError(value)
  }
}

/**
 * Business logic plugs in here. Each method receives the response companion as `respond` plus the
 * values routes extracted. Whatever case its Future completes with is marshalled by that
 * companion; a failed Future is not mapped to any of these cases by the code here.
 */
trait SeatHandler {

  /**
   * body has already been decoded by createAuthorDecoder; organizationId comes from the path.
   */
  def createAuthor(respond: SeatResource.createAuthorResponse.type)(
      organizationId: Long,
      body: AuthorBody
  ): Future[SeatResource.createAuthorResponse]

  /**
   * Both ids come from path segments; no request body is decoded for this call.
   */
  def deleteAuthor(respond: SeatResource.deleteAuthorResponse.type)(
      organizationId: Long,
      authorId: Long
  ): Future[SeatResource.deleteAuthorResponse]

  /**
   * body may be empty when the client sends an empty JSON array.
   */
  def createAuthors(respond: SeatResource.createAuthorsResponse.type)(
      organizationId: Long,
      body: IndexedSeq[AuthorBody]
  ): Future[SeatResource.createAuthorsResponse]

  /**
   * Only the organization id is supplied; the result is built with respond.OK or one of the Error
   * cases.
   */
  def listAuthors(respond: SeatResource.listAuthorsResponse.type)(
      organizationId: Long
  ): Future[SeatResource.listAuthorsResponse]

}
