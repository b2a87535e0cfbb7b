/*
 * Derives a Play JSON OFormat for a variant family from a RequiredMapping. Reading takes the
 * discriminator string and uses the Reads the mapping selects for it. Writing serialises the value
 * to a JsObject and adds the discriminator.
 */
package sytavik.dtos.flink_factory.serialisation.v1.macros

import play.api.libs.json._

object VariantMappingDefinition {
  sealed trait RequiredMapping[T] {
    def typeField: String
    def typeStrToReads(id: String): Reads[T]
    def implToTypeStr(a: T): String
    def implToJsObject(a: T): JsObject
  }

  object RequiredMapping {
    /**
     * The discriminator field is named "type_id" unless typeFieldStr is given.
     */
    def apply[A](iToType: A => String, iToJson: A => JsObject, tToReads: String => Reads[A], typeFieldStr: String = "type_id"): RequiredMapping[A] =
      new RequiredMapping[A] {
        override val typeField: String = typeFieldStr

        override def typeStrToReads(id: String): Reads[A] = tToReads(id)
        override def implToTypeStr(a: A): String = iToType(a)

        override def implToJsObject(a: A): JsObject = iToJson(a)
      }

    /**
     * An implicit conversion that lets a RequiredMapping be used wherever an OFormat is expected.
     */
    implicit def toFormats[T](mapping: RequiredMapping[T]): OFormat[T] = VFormats.oFormats(mapping)
  }

  object VFormats {
    private def readImpl[T](implicit m: RequiredMapping[T]): Reads[T] =
      for {
        // A missing or non-string discriminator fails the read before any variant Reads is tried.
        id <- Reads.at[String](JsPath \ m.typeField)
        read <- m.typeStrToReads(id)
      } yield read

    private def oWritesImpl[T](implicit m: RequiredMapping[T]): OWrites[T] = OWrites { a =>
      // The type field is merged last, so it replaces any same-named key produced by
      // implToJsObject.
      m.implToJsObject(a) ++ Json.obj(m.typeField -> m.implToTypeStr(a))

    }

    def oFormats[T](implicit m: RequiredMapping[T]): OFormat[T] = OFormat(readImpl[T](m), oWritesImpl[T](m))
  }
}
