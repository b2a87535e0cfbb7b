/*
 * Exercises the serialisation macros on small sealed hierarchies declared here. Enumerate.all
 * collects case objects, including those under nested sealed traits. Variants builds an object
 * format that writes a value's fields plus a discriminator taken from asString, and on read picks
 * the subtype by that discriminator. Wrapper treats a one-field case class as its bare value.
 * RequiredMapping builds the same kind of format from hand-written functions.
 */
package sytavik.dtos.flink_factory.serialisation.v1.macros

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.libs.json.{Format, JsNumber, Json, OFormat, Reads}
import sytavik.dtos.flink_factory.serialisation.v1.macros.VariantMappingDefinition.RequiredMapping
import sytavik.dtos.flink_factory.serialisation.v1.mapping.VariantMapping.{CompanionLike, FormattedCompanionLike}

sealed trait Level
object Level {
  case object Low extends Level
  /**
   * Raised is a nested sealed trait, so Enumerate must reach High and Top through it.
   */
  sealed trait Raised extends Level
  case object High extends Raised
  case object Top extends Raised
}

sealed trait Shape
object Shape {
  /**
   * Case objects supply only asString. Circle's companion also supplies formats for its fields.
   */
  case object Dot extends Shape with CompanionLike { val asString = "dot" }
  sealed trait Line extends Shape
  case object Dash extends Line with CompanionLike { val asString = "dash" }
  case class Circle(radius: Int) extends Shape
  object Circle extends FormattedCompanionLike[Circle] {
    val asString = "circle"
    val formats: OFormat[Circle] = Json.format[Circle]
  }
}

case class Id(value: Long)

class MacrosTest {
  import Shape._

  @Test
  def enumerateAll(): Unit = {
    import Level._
    assertEquals(Set(Low, High, Top), Enumerate.all[Level])
  }

  @Test
  def variantsFormat(): Unit = {
    val format = Variants.format[Shape]
    // The output is Circle's own fields plus "type" set to the companion's asString.
    assertEquals(Json.obj("radius" -> 2, "type" -> "circle"), format.writes(Circle(2)))
    assertEquals(Json.obj("type" -> "dash"), format.writes(Dash))
    Seq(Dot, Dash, Circle(2)).foreach(s => assertEquals(s, format.reads(format.writes(s)).get))

    // The discriminator key can be renamed from the default "type".
    val kindFormat = Variants.formatWithTypeField[Shape]("kind")
    assertEquals(Json.obj("kind" -> "dot"), kindFormat.writes(Dot))
    assertEquals(Circle(3), kindFormat.reads(Json.obj("kind" -> "circle", "radius" -> 3)).get)
    // A discriminator that matches no subtype gives a JsError.
    assertTrue(format.reads(Json.obj("type" -> "square")).isError)
  }

  @Test
  def wrapperFormats(): Unit = {
    val format: Format[Id] = Wrapper.formats[Id]
    assertEquals(JsNumber(5), format.writes(Id(5)))
    assertEquals(Id(5), format.reads(JsNumber(5)).get)
  }

  @Test
  def requiredMappingUsedDirectly(): Unit = {
    // The four arguments are the discriminator for a value, the writer of its fields, the reader
    // chosen by discriminator, and the key name. For Circle(4), the discriminator is "circle-4",
    // the fields are radius 4, and the two are merged under kind. On read, "circle-4" falls to the
    // default case and is parsed by Circle.formats, while "other" gives Dot with no fields.
    val format: OFormat[Shape] = RequiredMapping[Shape](
      { case c: Circle => s"circle-${c.radius}"; case _ => "other" },
      { case c: Circle => Circle.formats.writes(c); case _ => Json.obj() },
      { case "other" => Reads.pure(Dot); case _ => Circle.formats.map(identity) },
      "kind")
    assertEquals(Json.obj("radius" -> 4, "kind" -> "circle-4"), format.writes(Circle(4)))
    assertEquals(Circle(4), format.reads(format.writes(Circle(4))).get)
    assertEquals(Dot, format.reads(Json.obj("kind" -> "other")).get)
    // Without the kind key there is nothing to choose a reader, so reading fails.
    assertTrue(format.reads(Json.obj("radius" -> 4)).isError)
  }
}
