package sytavik.dtos.flink_factory.serialisation.v1.mapping

object StringMapping {
  /**
   * Mixed into companions that render each value as a string.
   */
  trait WithAsString {
    def asString(enum: Value): String
  }
}
