/*
 * Wraps a set of HTTP endpoints under "/v1" as typed Scala calls over an injected function from
 * HttpRequest to Future[HttpResponse]. The endpoints cover authors within an organization and
 * suggested authors for an organization or a repository. Each endpoint method concatenates host,
 * basePath and path segments into a URI, passes it with headers and an optional body to
 * makeRequest, sends the request, then matches the status. Statuses 200, 400 and 500 are decoded
 * by that endpoint's own unmarshaller vals into a case of a sealed response type; any other status
 * is handed back raw. Errors travel in an EitherT whose left side is Left(Throwable) for
 * marshalling, transport or decoding failures and Right(HttpResponse) for unexpected statuses.
 */
package com.draletra.draletra.seat.service.specification.seat

import akka.http.scaladsl.marshalling._
import akka.http.scaladsl.model._
import akka.http.scaladsl.unmarshalling.{ Unmarshal, Unmarshaller, _ }
import akka.http.scaladsl.util.FastFuture
import akka.stream.Materializer
import cats.data.EitherT
import cats.implicits._
import com.draletra.draletra.seat.service.specification.Implicits.{ AddArg => _, Show => _, _ }
import com.draletra.draletra.seat.service.specification._
import com.draletra.draletra.seat.service.specification.definitions._
import io.circe.Decoder

import scala.concurrent.{ ExecutionContext, Future }
object SeatClient {
  /**
   * Builds a client from the implicit request function, execution context and materializer in
   * scope. Construction only stores these and builds the unmarshaller vals, so no request is sent
   * until an endpoint method runs.
   */
  def apply(
      host: String
  )(implicit httpClient: HttpRequest => Future[HttpResponse], ec: ExecutionContext, mat: Materializer): SeatClient =
    new SeatClient(host)(httpClient, ec, mat)

  /**
   * Constructs the same client as apply, but the request function is an explicit argument, so a
   * particular function can be supplied without declaring it implicit.
   */
  def httpClient(httpClient: HttpRequest => Future[HttpResponse], host: String)(
      implicit ec: ExecutionContext,
      mat: Materializer
  ): SeatClient = new SeatClient(host)(httpClient, ec, mat)
}

class SeatClient(host: String)(
    implicit httpClient: HttpRequest => Future[HttpResponse],
    ec: ExecutionContext,
    mat: Materializer
) {
  import AkkaHttpImplicits._

  /**
   * Converts entity into a RequestEntity with its implicit ToEntityMarshaller and wraps it in an
   * HttpRequest with the given method, URI, headers and protocol. Marshalling is asynchronous,
   * which is why the result is an EitherT over a Future. GET and DELETE callers pass
   * HttpEntity.Empty as the entity.
   */
  private[this] def makeRequest[T: ToEntityMarshaller](
      method: HttpMethod,
      uri: Uri,
      headers: scala.collection.immutable.Seq[HttpHeader],
      entity: T,
      protocol: HttpProtocol
  ): EitherT[Future, Either[Throwable, HttpResponse], HttpRequest] =
    // The left type is the same error channel every endpoint returns, so endpoints can flatMap
    // from the built request straight into sending it. A Right carries the finished request.
    EitherT[Future, Either[Throwable, HttpResponse], HttpRequest](
      Marshal(entity).to[RequestEntity].map[Either[Either[Throwable, HttpResponse], HttpRequest]] { entity =>
        Right(HttpRequest(method = method, uri = uri, headers = headers, entity = entity, protocol = protocol))
      }.recover {
        // Any marshalling failure becomes Left(Left(x)). The inner Left marks an exception rather
        // than an HTTP response, and the endpoint's EitherT.flatMap then skips sending entirely.
        case x => Left(Left(x))
      }
    )

  /**
   * Path prefix placed between host and every endpoint path, so changing it moves all endpoints at
   * once.
   */
  val basePath: String = "/v1"

  /**
   * Sends body by POST to host + "/v1/organization/{organizationId}/author" and yields a
   * CreateAuthorResponse for status 200, 400 or 500. The headers default to Nil and are passed to
   * the request unchanged.
   */
  def createAuthor(
      organizationId: Long,
      body: AuthorBody,
      headers: List[HttpHeader] = Nil
  ): EitherT[Future, Either[Throwable, HttpResponse], CreateAuthorResponse] = {
    // When makeRequest yields a Left, this flatMap short-circuits: httpClient is never called and
    // the caller receives the marshalling error. Exceptions from httpClient itself are caught by
    // the recover below the match and also become Left(Left(e)).
    makeRequest(
      HttpMethods.POST,
      Uri(host + basePath + "/organization/" + Formatter
        .addPath(organizationId) + "/author"),
      headers,
      body,
      HttpProtocols.`HTTP/1.1`
    ).flatMap(
      req =>
        EitherT(
          httpClient(req)
            .flatMap(
              resp =>
                resp.status match {
                  // A 200 body is decoded as Author. If the JSON does not fit, the failed future
                  // reaches the recover and surfaces as Left(Left(failure)), not as an OK.
                  case StatusCodes.OK =>
                    Unmarshal(resp.entity)
                      .to[Author](createAuthorOKDecoder, implicitly, implicitly)
                      .map(x => Right(CreateAuthorResponse.OK(x)))
                  // Error statuses still need a body that decodes as Error. A 400 whose body does
                  // not decode ends as Left(Left(e)) rather than BadRequest.
                  case StatusCodes.BadRequest =>
                    Unmarshal(resp.entity)
                      .to[Error](createAuthorBadRequestDecoder, implicitly, implicitly)
                      .map(x => Right(CreateAuthorResponse.BadRequest(x)))
                  // A decoded 500 lands on the Right side as InternalServerError, so a caller's
                  // EitherT chain continues with it. Only exceptions and unexpected statuses stop
                  // the chain.
                  case StatusCodes.InternalServerError =>
                    Unmarshal(resp.entity)
                      .to[Error](createAuthorInternalServerErrorDecoder, implicitly, implicitly)
                      .map(x => Right(CreateAuthorResponse.InternalServerError(x)))

                  // Any other status, e.g. 404 or 201, is returned as Left(Right(resp)) without
                  // its entity being read. The caller must consume or discard that entity for Akka
                  // HTTP to release the connection.
                  case _ => FastFuture.successful(Left(Right(resp)))
                }
            )
            .recover[Either[Either[Throwable, HttpResponse], CreateAuthorResponse]] { case e: Throwable => Left(Left(e)) }
      )
    )
  }

  /**
   * Unmarshaller for a 200 createAuthor body. firstOf tries the listed entity unmarshallers in
   * order, falling through when a content type is unsupported, and yields parsed JSON. flatMap
   * ignores the ExecutionContext and Materializer it is given. The circe Decoder result is folded
   * so a DecodingFailure becomes a failed Future, which the endpoint's recover turns into
   * Left(Left(e)).
   */
  val createAuthorOKDecoder = {
    Unmarshaller
      .firstOf(
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller
      )
      .flatMap(
        _ =>
          _ =>
            json =>
              Decoder[Author].decodeJson(json).fold(FastFuture.failed, FastFuture.successful): Future[Author]
      )
  }
  /**
   * Same JSON path as the OK decoder, but it decodes a 400 body into Error.
   */
  val createAuthorBadRequestDecoder = {
    Unmarshaller
      .firstOf(
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller
      )
      .flatMap(
        _ =>
          _ =>
            json =>
              Decoder[Error].decodeJson(json).fold(FastFuture.failed, FastFuture.successful): Future[Error]
      )
  }
  /**
   * Decodes a 500 body into Error. It is a separate val from the 400 decoder, so each can be
   * changed on its own.
   */
  val createAuthorInternalServerErrorDecoder = {
    Unmarshaller
      .firstOf(
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller
      )
      .flatMap(
        _ =>
          _ =>
            json =>
              Decoder[Error].decodeJson(json).fold(FastFuture.failed, FastFuture.successful): Future[Error]
      )
  }

  /**
   * Sends DELETE with an empty entity to "/v1/organization/{organizationId}/author/{authorId}".
   * Both ids pass through Formatter.addPath in that order.
   */
  def deleteAuthor(
      organizationId: Long,
      authorId: Long,
      headers: List[HttpHeader] = Nil
  ): EitherT[Future, Either[Throwable, HttpResponse], DeleteAuthorResponse] = {
    makeRequest(
      HttpMethods.DELETE,
      Uri(
        host + basePath + "/organization/" + Formatter
          .addPath(organizationId) + "/author/" + Formatter
          .addPath(authorId)
      ),
      headers,
      HttpEntity.Empty,
      HttpProtocols.`HTTP/1.1`
    ).flatMap(
      req =>
        EitherT(
          httpClient(req)
            .flatMap(
              resp =>
                resp.status match {
                  // A 200 carries nothing to decode, but its bytes are still drained so the
                  // connection is not left holding an unread entity. The future completes with the
                  // case object OK only after draining ends, and a draining failure goes to the
                  // recover.
                  case StatusCodes.OK =>
                    resp.discardEntityBytes().future.map(_ => Right(DeleteAuthorResponse.OK))
                  case StatusCodes.BadRequest =>
                    Unmarshal(resp.entity)
                      .to[Error](deleteAuthorBadRequestDecoder, implicitly, implicitly)
                      .map(x => Right(DeleteAuthorResponse.BadRequest(x)))
                  case StatusCodes.InternalServerError =>
                    Unmarshal(resp.entity)
                      .to[Error](deleteAuthorInternalServerErrorDecoder, implicitly, implicitly)
                      .map(x => Right(DeleteAuthorResponse.InternalServerError(x)))

                  case _ => FastFuture.successful(Left(Right(resp)))
                }
            )
            .recover[Either[Either[Throwable, HttpResponse], DeleteAuthorResponse]] { case e: Throwable => Left(Left(e)) }
      )
    )
  }

  /**
   * This firstOf lists two copies of the unmarshaller rather than three. Decoding then follows the
   * same Error path as the other decoders.
   */
  val deleteAuthorBadRequestDecoder = {
    Unmarshaller
      .firstOf(
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller
      )
      .flatMap(
        _ =>
          _ =>
            json =>
              Decoder[Error].decodeJson(json).fold(FastFuture.failed, FastFuture.successful): Future[Error]
      )
  }
  /**
   * Decodes a 500 body from deleteAuthor into Error, in the same way as the 400 decoder above it.
   */
  val deleteAuthorInternalServerErrorDecoder = {
    Unmarshaller
      .firstOf(
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller
      )
      .flatMap(
        _ =>
          _ =>
            json =>
              Decoder[Error].decodeJson(json).fold(FastFuture.failed, FastFuture.successful): Future[Error]
      )
  }

  /**
   * Follows the same flow as createAuthor, but the body is a Vector[AuthorBody], the path ends in
   * "/authors", and a 200 decodes to Vector[Author].
   */
  def createAuthors(
      organizationId: Long,
      body: Vector[AuthorBody],
      headers: List[HttpHeader] = Nil
  ): EitherT[Future, Either[Throwable, HttpResponse], CreateAuthorsResponse] = {
    makeRequest(
      HttpMethods.POST,
      Uri(
        host + basePath + "/organization/" + Formatter
          .addPath(organizationId) + "/authors"
      ),
      headers,
      body,
      HttpProtocols.`HTTP/1.1`
    ).flatMap(
      req =>
        EitherT(
          httpClient(req)
            .flatMap(
              resp =>
                resp.status match {
                  // The 200 JSON must be an array of Author objects. Any other shape fails
                  // decoding and becomes Left(Left(e)).
                  case StatusCodes.OK =>
                    Unmarshal(resp.entity)
                      .to[Vector[Author]](createAuthorsOKDecoder, implicitly, implicitly)
                      .map(x => Right(CreateAuthorsResponse.OK(x)))
                  case StatusCodes.BadRequest =>
                    Unmarshal(resp.entity)
                      .to[Error](createAuthorsBadRequestDecoder, implicitly, implicitly)
                      .map(x => Right(CreateAuthorsResponse.BadRequest(x)))
                  case StatusCodes.InternalServerError =>
                    Unmarshal(resp.entity)
                      .to[Error](createAuthorsInternalServerErrorDecoder, implicitly, implicitly)
                      .map(x => Right(CreateAuthorsResponse.InternalServerError(x)))

                  case _ => FastFuture.successful(Left(Right(resp)))
                }
            )
            .recover[Either[Either[Throwable, HttpResponse], CreateAuthorsResponse]] { case e: Throwable => Left(Left(e)) }
      )
    )
  }

  /**
   * Decoder[Vector[Author]] requires a top-level JSON array. For example, an object that wraps the
   * list fails and reaches the recover.
   */
  val createAuthorsOKDecoder = {
    Unmarshaller
      .firstOf(
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller
      )
      .flatMap(
        _ =>
          _ =>
            json =>
              Decoder[Vector[Author]]
                .decodeJson(json)
                .fold(FastFuture.failed, FastFuture.successful): Future[Vector[Author]]
      )
  }
  val createAuthorsBadRequestDecoder = {
    Unmarshaller
      .firstOf(
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller
      )
      .flatMap(
        _ =>
          _ =>
            json =>
              Decoder[Error].decodeJson(json).fold(FastFuture.failed, FastFuture.successful): Future[Error]
      )
  }
  val createAuthorsInternalServerErrorDecoder = {
    Unmarshaller
      .firstOf(
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller
      )
      .flatMap(
        _ =>
          _ =>
            json =>
              Decoder[Error].decodeJson(json).fold(FastFuture.failed, FastFuture.successful): Future[Error]
      )
  }

  /**
   * Sends GET to "/v1/organization/{organizationId}/authors" with an optional search term passed
   * to Formatter.addArg under the name "search". The "?" is appended whether or not search is set,
   * ahead of whatever addArg returns.
   */
  def listAuthors(
      organizationId: Long,
      search: Option[String] = None,
      headers: List[HttpHeader] = Nil
  ): EitherT[Future, Either[Throwable, HttpResponse], ListAuthorsResponse] = {
    makeRequest(
      HttpMethods.GET,
      Uri(
        host + basePath + "/organization/" + Formatter
          .addPath(organizationId) + "/authors" + "?" + Formatter
          .addArg("search", search)
      ),
      headers,
      HttpEntity.Empty,
      HttpProtocols.`HTTP/1.1`
    ).flatMap(
      req =>
        EitherT(
          httpClient(req)
            .flatMap(
              resp =>
                resp.status match {
                  // A 200 decodes to Vector[Author] through listAuthorsOKDecoder. That is the same
                  // payload type createAuthors receives, but the decoder is kept as a separate
                  // val.
                  case StatusCodes.OK =>
                    Unmarshal(resp.entity)
                      .to[Vector[Author]](listAuthorsOKDecoder, implicitly, implicitly)
                      .map(x => Right(ListAuthorsResponse.OK(x)))
                  case StatusCodes.BadRequest =>
                    Unmarshal(resp.entity)
                      .to[Error](listAuthorsBadRequestDecoder, implicitly, implicitly)
                      .map(x => Right(ListAuthorsResponse.BadRequest(x)))
                  case StatusCodes.InternalServerError =>
                    Unmarshal(resp.entity)
                      .to[Error](listAuthorsInternalServerErrorDecoder, implicitly, implicitly)
                      .map(x => Right(ListAuthorsResponse.InternalServerError(x)))

                  // As in every endpoint, a status outside 200, 400 and 500 is not an error value
                  // of ListAuthorsResponse. It is the raw response on the left.
                  case _ => FastFuture.successful(Left(Right(resp)))
                }
            )
            .recover[Either[Either[Throwable, HttpResponse], ListAuthorsResponse]] { case e: Throwable => Left(Left(e)) }
      )
    )
  }

  val listAuthorsOKDecoder = {
    Unmarshaller
      .firstOf(
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller
      )
      .flatMap(
        _ =>
          _ =>
            json =>
              Decoder[Vector[Author]]
                .decodeJson(json)
                .fold(FastFuture.failed, FastFuture.successful): Future[Vector[Author]]
      )
  }
  val listAuthorsBadRequestDecoder = {
    Unmarshaller
      .firstOf(
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller
      )
      .flatMap(
        _ =>
          _ =>
            json =>
              Decoder[Error].decodeJson(json).fold(FastFuture.failed, FastFuture.successful): Future[Error]
      )
  }
  val listAuthorsInternalServerErrorDecoder = {
    Unmarshaller
      .firstOf(
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller
      )
      .flatMap(
        _ =>
          _ =>
            json =>
              Decoder[Error].decodeJson(json).fold(FastFuture.failed, FastFuture.successful): Future[Error]
      )
  }

  /**
   * Sends GetActivityBody by POST to "/v1/organization/{organizationId}/authors/activity". Because
   * the query travels in the marshalled body, this is a POST rather than a GET with an empty
   * entity.
   */
  def listActivityByEmails(
      organizationId: Long,
      body: GetActivityBody,
      headers: List[HttpHeader] = Nil
  ): EitherT[Future, Either[Throwable, HttpResponse], ListActivityByEmailsResponse] = {
    makeRequest(
      HttpMethods.POST,
      Uri(
        host + basePath + "/organization/" + Formatter
          .addPath(organizationId) + "/authors/activity"
      ),
      headers,
      body,
      HttpProtocols.`HTTP/1.1`
    ).flatMap(
      req =>
        EitherT(
          httpClient(req)
            .flatMap(
              resp =>
                resp.status match {
                  // ListAuthorActivityResponse is the decoded payload, and
                  // ListActivityByEmailsResponse is the sealed outcome that wraps it in OK. The
                  // names are close, but the two types differ.
                  case StatusCodes.OK =>
                    Unmarshal(resp.entity)
                      .to[ListAuthorActivityResponse](listActivityByEmailsOKDecoder, implicitly, implicitly)
                      .map(x => Right(ListActivityByEmailsResponse.OK(x)))
                  case StatusCodes.BadRequest =>
                    Unmarshal(resp.entity)
                      .to[Error](listActivityByEmailsBadRequestDecoder, implicitly, implicitly)
                      .map(x => Right(ListActivityByEmailsResponse.BadRequest(x)))
                  case StatusCodes.InternalServerError =>
                    Unmarshal(resp.entity)
                      .to[Error](listActivityByEmailsInternalServerErrorDecoder, implicitly, implicitly)
                      .map(x => Right(ListActivityByEmailsResponse.InternalServerError(x)))

                  case _ => FastFuture.successful(Left(Right(resp)))
                }
            )
            .recover[Either[Either[Throwable, HttpResponse], ListActivityByEmailsResponse]] {
              // Catches failures from httpClient, from decoding and from the status handling,
              // turning each into Left(Left(e)). As a result, the returned future completes
              // normally for them.
              case e: Throwable => Left(Left(e))
            }
      )
    )
  }

  /**
   * Decodes a 200 activity body as ListAuthorActivityResponse, with a decoding failure becoming a
   * failed future.
   */
  val listActivityByEmailsOKDecoder = {
    Unmarshaller
      .firstOf(
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller
      )
      .flatMap(
        _ =>
          _ =>
            json =>
              Decoder[ListAuthorActivityResponse]
                .decodeJson(json)
                .fold(FastFuture.failed, FastFuture.successful): Future[ListAuthorActivityResponse]
      )
  }
  /**
   * Decodes a 400 activity body into Error.
   */
  val listActivityByEmailsBadRequestDecoder = {
    Unmarshaller
      .firstOf(
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller
      )
      .flatMap(
        _ =>
          _ =>
            json =>
              Decoder[Error].decodeJson(json).fold(FastFuture.failed, FastFuture.successful): Future[Error]
      )
  }
  /**
   * Decodes a 500 activity body into Error.
   */
  val listActivityByEmailsInternalServerErrorDecoder = {
    Unmarshaller
      .firstOf(
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller
      )
      .flatMap(
        _ =>
          _ =>
            json =>
              Decoder[Error].decodeJson(json).fold(FastFuture.failed, FastFuture.successful): Future[Error]
      )
  }

  /**
   * Sends RemoveAuthorsBody by POST to "/v1/organization/{organizationId}/authors/remove". A 200
   * payload decodes as AuthorsEmailRemovedResponse.
   */
  def removeAuthors(
      organizationId: Long,
      body: RemoveAuthorsBody,
      headers: List[HttpHeader] = Nil
  ): EitherT[Future, Either[Throwable, HttpResponse], RemoveAuthorsResponse] = {
    makeRequest(
      HttpMethods.POST,
      Uri(
        host + basePath + "/organization/" + Formatter
          .addPath(organizationId) + "/authors/remove"
      ),
      headers,
      body,
      HttpProtocols.`HTTP/1.1`
    ).flatMap(
      req =>
        EitherT(
          httpClient(req)
            .flatMap(
              resp =>
                resp.status match {
                  case StatusCodes.OK =>
                    Unmarshal(resp.entity)
                      .to[AuthorsEmailRemovedResponse](removeAuthorsOKDecoder, implicitly, implicitly)
                      .map(x => Right(RemoveAuthorsResponse.OK(x)))
                  case StatusCodes.BadRequest =>
                    Unmarshal(resp.entity)
                      .to[Error](removeAuthorsBadRequestDecoder, implicitly, implicitly)
                      .map(x => Right(RemoveAuthorsResponse.BadRequest(x)))
                  case StatusCodes.InternalServerError =>
                    Unmarshal(resp.entity)
                      .to[Error](removeAuthorsInternalServerErrorDecoder, implicitly, implicitly)
                      .map(x => Right(RemoveAuthorsResponse.InternalServerError(x)))

                  // For example, a 404 from this path comes back as Left(Right(resp)), not as
                  // BadRequest. Callers that care about such statuses must inspect the raw
                  // response.
                  case _ => FastFuture.successful(Left(Right(resp)))
                }
            )
            .recover[Either[Either[Throwable, HttpResponse], RemoveAuthorsResponse]] { case e: Throwable => Left(Left(e)) }
      )
    )
  }

  /**
   * Decodes a 200 removal body as AuthorsEmailRemovedResponse.
   */
  val removeAuthorsOKDecoder = {
    Unmarshaller
      .firstOf(
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller
      )
      .flatMap(
        _ =>
          _ =>
            json =>
              Decoder[AuthorsEmailRemovedResponse]
                .decodeJson(json)
                .fold(FastFuture.failed, FastFuture.successful): Future[AuthorsEmailRemovedResponse]
      )
  }
  /**
   * Decodes a 400 removal body into Error.
   */
  val removeAuthorsBadRequestDecoder = {
    Unmarshaller
      .firstOf(
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller
      )
      .flatMap(
        _ =>
          _ =>
            json =>
              Decoder[Error].decodeJson(json).fold(FastFuture.failed, FastFuture.successful): Future[Error]
      )
  }
  /**
   * Decodes a 500 removal body into Error.
   */
  val removeAuthorsInternalServerErrorDecoder = {
    Unmarshaller
      .firstOf(
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller
      )
      .flatMap(
        _ =>
          _ =>
            json =>
              Decoder[Error].decodeJson(json).fold(FastFuture.failed, FastFuture.successful): Future[Error]
      )
  }

  /**
   * Sends GET to "/v1/organization/{organizationId}/authors/suggested" with addArg results
   * appended in the order search, cursor, limit. limit defaults to Some(100), so a caller who
   * wants no limit argument at all must pass None explicitly.
   */
  def suggestedAuthorsForOrganization(
      organizationId: Long,
      search: Option[String] = None,
      cursor: Option[String] = None,
      limit: Option[Int] = Some(100),
      headers: List[HttpHeader] = Nil
  ): EitherT[Future, Either[Throwable, HttpResponse], SuggestedAuthorsForOrganizationResponse] = {
    makeRequest(
      HttpMethods.GET,
      Uri(
        host + basePath + "/organization/" + Formatter
          .addPath(organizationId) + "/authors/suggested" + "?" + Formatter
          .addArg("search", search) + Formatter.addArg("cursor", cursor) + Formatter
          .addArg("limit", limit)
      ),
      headers,
      HttpEntity.Empty,
      HttpProtocols.`HTTP/1.1`
    ).flatMap(
      req =>
        EitherT(
          httpClient(req)
            .flatMap(
              resp =>
                resp.status match {
                  // A 200 decodes into SuggestedAuthorsResponse, which is then wrapped in
                  // SuggestedAuthorsForOrganizationResponse.OK.
                  case StatusCodes.OK =>
                    Unmarshal(resp.entity)
                      .to[SuggestedAuthorsResponse](suggestedAuthorsForOrganizationOKDecoder, implicitly, implicitly)
                      .map(x => Right(SuggestedAuthorsForOrganizationResponse.OK(x)))
                  case StatusCodes.BadRequest =>
                    Unmarshal(resp.entity)
                      .to[Error](suggestedAuthorsForOrganizationBadRequestDecoder, implicitly, implicitly)
                      .map(x => Right(SuggestedAuthorsForOrganizationResponse.BadRequest(x)))
                  case StatusCodes.InternalServerError =>
                    Unmarshal(resp.entity)
                      .to[Error](suggestedAuthorsForOrganizationInternalServerErrorDecoder, implicitly, implicitly)
                      .map(x => Right(SuggestedAuthorsForOrganizationResponse.InternalServerError(x)))

                  case _ => FastFuture.successful(Left(Right(resp)))
                }
            )
            .recover[Either[Either[Throwable, HttpResponse], SuggestedAuthorsForOrganizationResponse]] {
              // Converts any failure of sending or decoding into Left(Left(e)), matching the error
              // channel that makeRequest already uses.
              case e: Throwable => Left(Left(e))
            }
      )
    )
  }

  /**
   * Decodes a 200 suggestion body as SuggestedAuthorsResponse.
   */
  val suggestedAuthorsForOrganizationOKDecoder = {
    Unmarshaller
      .firstOf(
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller
      )
      .flatMap(
        _ =>
          _ =>
            json =>
              Decoder[SuggestedAuthorsResponse]
                .decodeJson(json)
                .fold(FastFuture.failed, FastFuture.successful): Future[SuggestedAuthorsResponse]
      )
  }
  /**
   * Decodes a 400 suggestion body into Error.
   */
  val suggestedAuthorsForOrganizationBadRequestDecoder = {
    Unmarshaller
      .firstOf(
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller
      )
      .flatMap(
        _ =>
          _ =>
            json =>
              Decoder[Error].decodeJson(json).fold(FastFuture.failed, FastFuture.successful): Future[Error]
      )
  }
  /**
   * Decodes a 500 suggestion body into Error.
   */
  val suggestedAuthorsForOrganizationInternalServerErrorDecoder = {
    Unmarshaller
      .firstOf(
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller
      )
      .flatMap(
        _ =>
          _ =>
            json =>
              Decoder[Error].decodeJson(json).fold(FastFuture.failed, FastFuture.successful): Future[Error]
      )
  }

  /**
   * Uses the same query arguments and defaults as suggestedAuthorsForOrganization, but is keyed by
   * repositoryId under "/v1/repository/". Its 200 payload type is
   * RepositorySuggestedAuthorsResponse rather than SuggestedAuthorsResponse.
   */
  def suggestedAuthorsForRepository(
      repositoryId: Long,
      search: Option[String] = None,
      cursor: Option[String] = None,
      limit: Option[Int] = Some(100),
      headers: List[HttpHeader] = Nil
  ): EitherT[Future, Either[Throwable, HttpResponse], SuggestedAuthorsForRepositoryResponse] = {
    makeRequest(
      HttpMethods.GET,
      Uri(
        host + basePath + "/repository/" + Formatter
          .addPath(repositoryId) + "/authors/suggested" + "?" + Formatter
          .addArg("search", search) + Formatter.addArg("cursor", cursor) + Formatter
          .addArg("limit", limit)
      ),
      headers,
      HttpEntity.Empty,
      HttpProtocols.`HTTP/1.1`
    ).flatMap(
      req =>
        EitherT(
          httpClient(req)
            .flatMap(
              resp =>
                resp.status match {
                  // Decodes with the repository-specific decoder. If the organization decoder were
                  // swapped in here, the types would not match and compilation would fail.
                  case StatusCodes.OK =>
                    Unmarshal(resp.entity)
                      .to[RepositorySuggestedAuthorsResponse](suggestedAuthorsForRepositoryOKDecoder, implicitly, implicitly)
                      .map(x => Right(SuggestedAuthorsForRepositoryResponse.OK(x)))
                  case StatusCodes.BadRequest =>
                    Unmarshal(resp.entity)
                      .to[Error](suggestedAuthorsForRepositoryBadRequestDecoder, implicitly, implicitly)
                      .map(x => Right(SuggestedAuthorsForRepositoryResponse.BadRequest(x)))
                  case StatusCodes.InternalServerError =>
                    Unmarshal(resp.entity)
                      .to[Error](suggestedAuthorsForRepositoryInternalServerErrorDecoder, implicitly, implicitly)
                      .map(x => Right(SuggestedAuthorsForRepositoryResponse.InternalServerError(x)))

                  // An unexpected status is returned raw with its entity unread, so the caller
                  // must still consume or discard it.
                  case _ => FastFuture.successful(Left(Right(resp)))
                }
            )
            .recover[Either[Either[Throwable, HttpResponse], SuggestedAuthorsForRepositoryResponse]] {
              // Exceptions from the request function or from decoding end as Left(Left(e)), never
              // as a failed future.
              case e: Throwable => Left(Left(e))
            }
      )
    )
  }

  /**
   * Decodes a 200 repository suggestion body as RepositorySuggestedAuthorsResponse.
   */
  val suggestedAuthorsForRepositoryOKDecoder = {
    Unmarshaller
      .firstOf(
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller
      )
      .flatMap(
        _ =>
          _ =>
            json =>
              Decoder[RepositorySuggestedAuthorsResponse]
                .decodeJson(json)
                .fold(FastFuture.failed, FastFuture.successful): Future[RepositorySuggestedAuthorsResponse]
      )
  }
  /**
   * Decodes a 400 repository suggestion body into Error.
   */
  val suggestedAuthorsForRepositoryBadRequestDecoder = {
    Unmarshaller
      .firstOf(
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller
      )
      .flatMap(
        _ =>
          _ =>
            json =>
              Decoder[Error].decodeJson(json).fold(FastFuture.failed, FastFuture.successful): Future[Error]
      )
  }
  /**
   * Decodes a 500 repository suggestion body into Error.
   */
  val suggestedAuthorsForRepositoryInternalServerErrorDecoder = {
    Unmarshaller
      .firstOf(
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller,
        structuredJsonEntityUnmarshaller
      )
      .flatMap(
        _ =>
          _ =>
            json =>
              Decoder[Error].decodeJson(json).fold(FastFuture.failed, FastFuture.successful): Future[Error]
      )
  }
}

/**
 * The fold takes one handler per case and matches exhaustively on the sealed type. Any case added
 * to the companion therefore needs a matching branch here.
 */
sealed abstract class CreateAuthorResponse {
  def fold[A](
      handleOK: Author => A,
      handleBadRequest: Error => A,
      handleInternalServerError: Error => A
  ): A = this match {
    case x: CreateAuthorResponse.OK                  => handleOK(x.value)
    case x: CreateAuthorResponse.BadRequest          => handleBadRequest(x.value)
    case x: CreateAuthorResponse.InternalServerError => handleInternalServerError(x.value)
  }
}

/**
 * OK wraps the created Author, while both error cases wrap the server's Error body.
 */
object CreateAuthorResponse {
  case class OK(value: Author) extends CreateAuthorResponse
  case class BadRequest(value: Error) extends CreateAuthorResponse
  case class InternalServerError(value: Error) extends CreateAuthorResponse
}

/**
 * handleOK is a by-name parameter, so it runs only for OK. For example, fold(println("gone"), ...)
 * prints nothing when the value is BadRequest.
 */
sealed abstract class DeleteAuthorResponse {
  def fold[A](
      handleOK: => A,
      handleBadRequest: Error => A,
      handleInternalServerError: Error => A
  ): A = this match {
    // OK is a case object, matched by identity rather than by type test, because a 200 from
    // deleteAuthor has no payload to pass on.
    case DeleteAuthorResponse.OK                     => handleOK
    case x: DeleteAuthorResponse.BadRequest          => handleBadRequest(x.value)
    case x: DeleteAuthorResponse.InternalServerError => handleInternalServerError(x.value)
  }
}

object DeleteAuthorResponse {
  /**
   * A single shared instance, so every successful deletion yields the same value.
   */
  case object OK extends DeleteAuthorResponse
  case class BadRequest(value: Error) extends DeleteAuthorResponse
  case class InternalServerError(value: Error) extends DeleteAuthorResponse
}

/**
 * OK passes the whole Vector[Author] to handleOK, and each error case passes its Error.
 */
sealed abstract class CreateAuthorsResponse {
  def fold[A](
      handleOK: Vector[Author] => A,
      handleBadRequest: Error => A,
      handleInternalServerError: Error => A
  ): A = this match {
    case x: CreateAuthorsResponse.OK                  => handleOK(x.value)
    case x: CreateAuthorsResponse.BadRequest          => handleBadRequest(x.value)
    case x: CreateAuthorsResponse.InternalServerError => handleInternalServerError(x.value)
  }
}

object CreateAuthorsResponse {
  case class OK(value: Vector[Author]) extends CreateAuthorsResponse
  case class BadRequest(value: Error) extends CreateAuthorsResponse
  case class InternalServerError(value: Error) extends CreateAuthorsResponse
}

/**
 * Has the same shape as CreateAuthorsResponse but is a distinct type, so results of listing and
 * bulk creation cannot be mixed up.
 */
sealed abstract class ListAuthorsResponse {
  def fold[A](
      handleOK: Vector[Author] => A,
      handleBadRequest: Error => A,
      handleInternalServerError: Error => A
  ): A = this match {
    case x: ListAuthorsResponse.OK                  => handleOK(x.value)
    case x: ListAuthorsResponse.BadRequest          => handleBadRequest(x.value)
    case x: ListAuthorsResponse.InternalServerError => handleInternalServerError(x.value)
  }
}

object ListAuthorsResponse {
  case class OK(value: Vector[Author]) extends ListAuthorsResponse
  case class BadRequest(value: Error) extends ListAuthorsResponse
  case class InternalServerError(value: Error) extends ListAuthorsResponse
}

/**
 * Each handler receives the payload of its case. OK passes ListAuthorActivityResponse, not the
 * outcome wrapper.
 */
sealed abstract class ListActivityByEmailsResponse {
  def fold[A](
      handleOK: ListAuthorActivityResponse => A,
      handleBadRequest: Error => A,
      handleInternalServerError: Error => A
  ): A = this match {
    case x: ListActivityByEmailsResponse.OK                  => handleOK(x.value)
    case x: ListActivityByEmailsResponse.BadRequest          => handleBadRequest(x.value)
    case x: ListActivityByEmailsResponse.InternalServerError => handleInternalServerError(x.value)
  }
}

object ListActivityByEmailsResponse {
  case class OK(value: ListAuthorActivityResponse) extends ListActivityByEmailsResponse
  case class BadRequest(value: Error) extends ListActivityByEmailsResponse
  case class InternalServerError(value: Error) extends ListActivityByEmailsResponse
}

/**
 * handleOK receives AuthorsEmailRemovedResponse, and the 400 and 500 handlers each receive Error.
 */
sealed abstract class RemoveAuthorsResponse {
  def fold[A](
      handleOK: AuthorsEmailRemovedResponse => A,
      handleBadRequest: Error => A,
      handleInternalServerError: Error => A
  ): A = this match {
    case x: RemoveAuthorsResponse.OK                  => handleOK(x.value)
    case x: RemoveAuthorsResponse.BadRequest          => handleBadRequest(x.value)
    case x: RemoveAuthorsResponse.InternalServerError => handleInternalServerError(x.value)
  }
}

object RemoveAuthorsResponse {
  case class OK(value: AuthorsEmailRemovedResponse) extends RemoveAuthorsResponse
  case class BadRequest(value: Error) extends RemoveAuthorsResponse
  case class InternalServerError(value: Error) extends RemoveAuthorsResponse
}

/**
 * handleOK receives SuggestedAuthorsResponse, as decoded from a 200 on the organization path.
 */
sealed abstract class SuggestedAuthorsForOrganizationResponse {
  def fold[A](
      handleOK: SuggestedAuthorsResponse => A,
      handleBadRequest: Error => A,
      handleInternalServerError: Error => A
  ): A = this match {
    case x: SuggestedAuthorsForOrganizationResponse.OK                  => handleOK(x.value)
    case x: SuggestedAuthorsForOrganizationResponse.BadRequest          => handleBadRequest(x.value)
    case x: SuggestedAuthorsForOrganizationResponse.InternalServerError => handleInternalServerError(x.value)
  }
}

object SuggestedAuthorsForOrganizationResponse {
  case class OK(value: SuggestedAuthorsResponse) extends SuggestedAuthorsForOrganizationResponse
  case class BadRequest(value: Error) extends SuggestedAuthorsForOrganizationResponse
  case class InternalServerError(value: Error) extends SuggestedAuthorsForOrganizationResponse
}

/**
 * handleOK receives RepositorySuggestedAuthorsResponse, as decoded from a 200 on the repository
 * path.
 */
sealed abstract class SuggestedAuthorsForRepositoryResponse {
  def fold[A](
      handleOK: RepositorySuggestedAuthorsResponse => A,
      handleBadRequest: Error => A,
      handleInternalServerError: Error => A
  ): A = this match {
    case x: SuggestedAuthorsForRepositoryResponse.OK                  => handleOK(x.value)
    case x: SuggestedAuthorsForRepositoryResponse.BadRequest          => handleBadRequest(x.value)
    case x: SuggestedAuthorsForRepositoryResponse.InternalServerError => handleInternalServerError(x.value)
  }
}

/**
 * These cases are built only by suggestedAuthorsForRepository, one case for each decoded status.
 */
object SuggestedAuthorsForRepositoryResponse {
  case class OK(value: RepositorySuggestedAuthorsResponse) extends SuggestedAuthorsForRepositoryResponse
  case class BadRequest(value: Error) extends SuggestedAuthorsForRepositoryResponse
  case class InternalServerError(value: Error) extends SuggestedAuthorsForRepositoryResponse
}
