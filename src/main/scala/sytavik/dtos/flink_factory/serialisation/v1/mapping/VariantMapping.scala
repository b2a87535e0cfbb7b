/*
 * Marker traits for companions that supply an asString, optionally with a JSON object format.
 */
package sytavik.dtos.flink_factory.serialisation.v1.mapping

import play.api.libs.json._

object VariantMapping {
  trait CompanionLike extends StringMapping.WithAsString
  trait FormattedCompanionLike[C] extends CompanionLike {
    /**
     * An OFormat, so C is read and written as a JSON object.
     */
    def formats: OFormat[C]
  }
}
