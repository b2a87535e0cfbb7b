package sytavik.dtos.flink_factory.serialisation.v1.mapping

import play.api.libs.json.{Format, JsString, Reads, Writes}

import scala.reflect.ClassTag

object StringMapping {
  /**
   * Mixed into companions that render each value as a string.
   */
  trait WithAsString {
    def asString: String
  }

  /**
   * Mixed into the companion of a sealed enum: all lists its values, each found by its asString.
   */
  trait StringMapping[T <: WithAsString] {
    def all: Set[T]

    def fromString(str: String): Option[T] = all.find(_.asString == str)
  }

  /**
   * Writes a value as its asString in a JSON string and reads it back.
   */
  trait StringJsonMapping[T <: WithAsString] extends StringMapping[T] {
    implicit val jsonFormat: Format[T] = Format(
      Reads.StringReads.flatMap(str => fromString(str).fold[Reads[T]](Reads.failed(s"Invalid value $str"))(Reads.pure(_))),
      Writes[T](value => JsString(value.asString))
    )
  }

  /**
   * Stores a value as its asString in a string column and reads it back.
   */
  trait StringDBMapping[T <: WithAsString] extends StringMapping[T] {
    import _root_.util.db.Interface.DBAccess._

    implicit def columnType(implicit tag: ClassTag[T]): BaseColumnType[T] =
      MappedColumnType.base[T, String](_.asString, str => fromString(str).getOrElse(throw new IllegalStateException(s"Invalid value $str")))
  }
}
