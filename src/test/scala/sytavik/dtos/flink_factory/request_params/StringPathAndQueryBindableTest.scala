/*
 * Shows how a companion that extends StringPathAndQueryBindable gets Play path and query-string
 * binders from just two conversions, and tests those binders. LineId accepts only strings that
 * start with "line-".
 */
package sytavik.dtos.flink_factory.request_params

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.mvc.{PathBindable, QueryStringBindable}

case class LineId(value: String)

object LineId extends StringPathAndQueryBindable[LineId] {
  override protected def requestParamAsString(param: LineId): String = param.value
  /**
   * When this returns None, binding yields the "Invalid request param: ..." Left checked below.
   */
  override protected def stringAsRequestParamOpt(str: String): Option[LineId] = Some(str).filter(_.startsWith("line-")).map(LineId(_))
}

class StringPathAndQueryBindableTest {

  @Test
  def pathBindable(): Unit = {
    val bindable = implicitly[PathBindable[LineId]]
    assertEquals(Right(LineId("line-1")), bindable.bind("id", "line-1"))
    assertEquals(Left("Invalid request param: belt"), bindable.bind("id", "belt"))
    assertEquals("line-1", bindable.unbind("id", LineId("line-1")))
  }

  @Test
  def queryStringBindable(): Unit = {
    val bindable = implicitly[QueryStringBindable[LineId]]
    // When a key has several values, only the first one is bound.
    assertEquals(Some(Right(LineId("line-1"))), bindable.bind("id", Map("id" -> Seq("line-1", "line-2"))))
    assertEquals(Some(Left("Invalid request param: belt")), bindable.bind("id", Map("id" -> Seq("belt"))))
    // A missing key gives None, not an error.
    assertEquals(None, bindable.bind("id", Map("other" -> Seq("line-1"))))
    // The query-string unbind writes key=value, while the path unbind writes the bare value.
    assertEquals("id=line-1", bindable.unbind("id", LineId("line-1")))
  }
}
