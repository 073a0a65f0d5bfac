package com.draletra.draletra.seat.service.specification

object Implicits {
  /**
   * Renders a value as the plain text that goes into a path segment or a query argument.
   */
  abstract class Show[T] {
    def show(value: T): String
  }
  object Show {
    def apply[T](implicit ev: Show[T]): Show[T] = ev
    def build[T](f: T => String): Show[T] = new Show[T] { def show(value: T): String = f(value) }

    implicit val showString: Show[String] = build(identity)
    implicit val showInt: Show[Int] = build(_.toString)
    implicit val showLong: Show[Long] = build(_.toString)
  }

  /**
   * Renders one escaped path segment.
   */
  abstract class AddPath[T] {
    def addPath(value: T): String
  }
  object AddPath {
    def build[T](f: T => String): AddPath[T] = new AddPath[T] { def addPath(value: T): String = f(value) }
  }

  /**
   * Renders one escaped key=value query argument.
   */
  abstract class AddArg[T] {
    def addArg(key: String, value: T): String
  }
  object AddArg {
    def build[T](f: String => T => String): AddArg[T] =
      new AddArg[T] { def addArg(key: String, value: T): String = f(key)(value) }
  }

  object Formatter {
    def addPath[T](value: T)(implicit ev: AddPath[T]): String = ev.addPath(value)

    /**
     * "&key=value" for Some, nothing for None; the caller writes the single "?" before the args.
     */
    def addArg[T](key: String, value: Option[T])(implicit ev: AddArg[T]): String =
      value.fold("")(v => "&" + ev.addArg(key, v))
  }
}
