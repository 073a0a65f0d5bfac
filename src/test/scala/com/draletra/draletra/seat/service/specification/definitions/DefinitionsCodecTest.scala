/*
 * Checks the circe codecs of the definitions. An ApiError encodes its subtype's name under "error"
 * and decodes back, an unknown name fails with a message listing the three valid ones, and an
 * AuthorBody without an "emails" key does not decode.
 */
package com.draletra.draletra.seat.service.specification.definitions

import io.circe.Json
import io.circe.parser.decode
import io.circe.syntax._
import org.junit.Assert._
import org.junit.Test

class DefinitionsCodecTest {
  @Test def apiErrorCarriesItsNameAndRejectsUnknownNames(): Unit = {
    val json = (NotFound("no such author"): ApiError).asJson
    assertEquals(Json.obj("message" -> "no such author".asJson, "error" -> "NotFound".asJson), json)
    assertEquals(Right(NotFound("no such author")), json.as[ApiError])

    val unknown = decode[ApiError]("""{"message":"m","error":"Gone"}""")
    assertEquals("Unknown value Gone (valid: BadRequest, NotFound, InternalServerError): DownField(error)", unknown.left.get.getMessage)
  }

  @Test def authorBodyRequiresEmails(): Unit = {
    assertTrue(decode[AuthorBody]("""{"email":["x"]}""").isLeft)
    assertEquals(Right(AuthorBody(Vector("a@x"))), decode[AuthorBody]("""{"emails":["a@x"]}"""))
  }
}
