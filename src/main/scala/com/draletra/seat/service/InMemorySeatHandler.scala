/*
 * Keeps each organization's authors in a map from organization id to a vector in creation order,
 * and answers the four SeatHandler calls with already completed Futures. add takes ids from one
 * counter shared by all organizations, so a deleted author's id is not given out again. Every read
 * and write of the map runs under the object's lock.
 */
package com.draletra.seat.service

import com.draletra.draletra.seat.service.specification.definitions.{ Author, AuthorBody, Error }
import com.draletra.draletra.seat.service.specification.seat.{ SeatHandler, SeatResource }

import scala.concurrent.Future

/**
 * The service's SeatHandler: each organization's authors, kept in memory in the order they were
 * created. Ids count up from 1 across all organizations.
 */
class InMemorySeatHandler extends SeatHandler {
  private var lastId = 0L
  private var authors = Map.empty[Long, Vector[Author]]

  private def authorsOf(organizationId: Long): Vector[Author] = authors.getOrElse(organizationId, Vector.empty)

  /**
   * Ids follow the order of bodies. For example, with lastId 1, two bodies get ids 2 and 3 and are
   * appended after the organization's existing authors.
   */
  private def add(organizationId: Long, bodies: IndexedSeq[AuthorBody]): Vector[Author] = synchronized {
    val created = bodies.toVector.map { body =>
      lastId += 1
      Author(lastId, body.emails)
    }
    authors = authors.updated(organizationId, authorsOf(organizationId) ++ created)
    created
  }

  def createAuthor(respond: SeatResource.createAuthorResponse.type)(
      organizationId: Long,
      body: AuthorBody
  ): Future[SeatResource.createAuthorResponse] =
    Future.successful(respond.OK(add(organizationId, Vector(body)).head))

  def deleteAuthor(respond: SeatResource.deleteAuthorResponse.type)(
      organizationId: Long,
      authorId: Long
  ): Future[SeatResource.deleteAuthorResponse] = synchronized {
    val remaining = authorsOf(organizationId).filterNot(_.id == authorId)
    // Equal sizes mean no author had that id, so the map is left unchanged and the BadRequest
    // message names both the id and the organization.
    if (remaining.size == authorsOf(organizationId).size)
      Future.successful(respond.BadRequest(Error(s"$authorId is not an author of organization $organizationId")))
    else {
      authors = authors.updated(organizationId, remaining)
      Future.successful(respond.OK)
    }
  }

  def createAuthors(respond: SeatResource.createAuthorsResponse.type)(
      organizationId: Long,
      body: IndexedSeq[AuthorBody]
  ): Future[SeatResource.createAuthorsResponse] =
    Future.successful(respond.OK(add(organizationId, body)))

  def listAuthors(respond: SeatResource.listAuthorsResponse.type)(
      organizationId: Long
  ): Future[SeatResource.listAuthorsResponse] =
    Future.successful(respond.OK(synchronized(authorsOf(organizationId))))
}
