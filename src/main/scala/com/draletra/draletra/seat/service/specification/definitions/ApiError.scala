/*
 * Converts ApiError values to and from JSON by adding an "error" field that names the case; the
 * encoder writes each case's own fields and then that tag, and the decoder reads the tag first to
 * choose which case decoder reads the rest of the object.
 */
package com.draletra.draletra.seat.service.specification.definitions
import io.circe.Decoder
import io.circe.Encoder
import io.circe.syntax._

trait ApiError {
  def message: String
}
object ApiError {
  val discriminator: String = "error"
  implicit val encoder: Encoder[ApiError] = Encoder.instance {
    case v1: BadRequest => v1.asJsonObject.add(discriminator, "BadRequest".asJson).asJson
    case v1: NotFound => v1.asJsonObject.add(discriminator, "NotFound".asJson).asJson
    case v1: InternalServerError => v1.asJsonObject.add(discriminator, "InternalServerError".asJson).asJson
  }
  implicit val decoder: Decoder[ApiError] = Decoder.instance { c =>
    val discriminatorCursor = c.downField(discriminator)
    discriminatorCursor.as[String].flatMap {
      case "BadRequest" => c.as[BadRequest]
      case "NotFound" => c.as[NotFound]
      case "InternalServerError" => c.as[InternalServerError]
      // Any other tag fails decoding, with the failure located at the "error" field rather than at
      // the whole object.
      case tpe =>
        Left(
          io.circe.DecodingFailure(
            s"Unknown value $tpe (valid: BadRequest, NotFound, InternalServerError)",
            discriminatorCursor.history
          )
        )
    }
  }
}
