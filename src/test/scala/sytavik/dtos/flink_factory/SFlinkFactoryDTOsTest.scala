/*
 * Tests the Scala mirrors of the Flink factory DTOs. Each S enum must convert to its Java enum and
 * back, the case classes must round-trip through Play JSON with enum values written by name, and
 * the from methods must turn Java builder objects into the matching Scala values. Null Java enum
 * inputs are expected to throw IllegalStateException.
 */
package sytavik.dtos.flink_factory

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import play.api.libs.json.{JsString, Json}
import sytavik.dtos.flink_factory.FlinkFactoryDTOs._
import sytavik.dtos.flink_factory.SFlinkFactoryDTOs._

import java.util.Arrays.asList

class SFlinkFactoryDTOsTest {

  @Test
  def enumsConvertToJavaEnumsAndBack(): Unit = {
    // Mapping every Java constant through the converter and collecting the results must give
    // exactly all. So every Java constant lands in all, and every member of all is reached by some
    // constant.
    assertEquals(SRestartFlinkStatus.all, RestartFlinkStatus.values.map(SRestartFlinkStatus.fromRestartFlinkStatus).toSet)
    // In the other direction, each S value's asString must equal the name of the Java constant it
    // converts to.
    SRestartFlinkStatus.all.foreach(s => assertEquals(s.asString, s.toRestartFlinkStatus.name))
    assertEquals(SFlinkFactoryStatus.all, FlinkFactoryStatus.values.map(SFlinkFactoryStatus.fromFlinkFactoryStatus).toSet)
    SFlinkFactoryStatus.all.foreach(s => assertEquals(s.asString, s.toFlinkFactoryStatus.name))
    assertEquals(SFlinkFactoryUpdateReason.all, FlinkFactoryUpdateReason.values.map(SFlinkFactoryUpdateReason.fromFlinkFactoryUpdateReason).toSet)
    SFlinkFactoryUpdateReason.all.foreach(s => assertEquals(s.asString, s.toFlinkFactoryUpdateReason.name))
    assertEquals(SSourceType.all, SourceType.values.map(SSourceType.fromSourceType).toSet)
    SSourceType.all.foreach(s => assertEquals(s.asString, s.toSourceType.name))

    // A null Java enum is expected to raise IllegalStateException in every converter.
    assertThrows(classOf[IllegalStateException], () => SRestartFlinkStatus.fromRestartFlinkStatus(null))
    assertThrows(classOf[IllegalStateException], () => SFlinkFactoryStatus.fromFlinkFactoryStatus(null))
    assertThrows(classOf[IllegalStateException], () => SFlinkFactoryUpdateReason.fromFlinkFactoryUpdateReason(null))
    assertThrows(classOf[IllegalStateException], () => SSourceType.fromSourceType(null))
  }

  @Test
  def dtosThroughPlayJson(): Unit = {
    val request = SUpdateFlinkFactoryStatusRequest("plant-1", SFlinkFactoryStatus.FlinkFactoryDisabled,
      SFlinkFactoryUpdateReason.IssueFound, "lag", SSourceType.Flink, None)
    val json = Json.toJson(request)
    // The expected object has only five keys, so the None in the last field is left out rather
    // than written as null.
    assertEquals(Json.obj("subjectKey" -> "plant-1", "status" -> "DISABLED", "reason" -> "ISSUE_FOUND",
      "description" -> "lag", "sourceType" -> "FLINK"), json)
    assertEquals(request, json.as[SUpdateFlinkFactoryStatusRequest])
    // Replacing status with a name not in the enum must make reading fail, so the status reads
    // accept only listed names.
    assertTrue(Json.fromJson[SUpdateFlinkFactoryStatusRequest](json.as[play.api.libs.json.JsObject] + ("status" -> JsString("PAUSED"))).isError)

    val response = SUpdateFlinkFactoryStatusResponse(7L, "plant-1", SFlinkFactoryStatus.FlinkFactoryEnabled,
      SFlinkFactoryUpdateReason.IssueResolved, "ok", SSourceType.AdminDashboard, Some("admin"))
    // AdminDashboard is written as the string ADMIN_DASHBOARD, the same form the Java enum uses.
    assertEquals(JsString("ADMIN_DASHBOARD"), (Json.toJson(response) \ "sourceType").get)
    assertEquals(response, Json.toJson(response).as[SUpdateFlinkFactoryStatusResponse])

    val config = SFlinkFactoryInitConfig(List("a"), List("t"))
    assertEquals(config, Json.toJson(config).as[SFlinkFactoryInitConfig])
  }

  @Test
  def fromJavaDtos(): Unit = {
    val request = UpdateFlinkFactoryStatusRequest.builder().subjectKey("plant-1").status(FlinkFactoryStatus.ENABLED)
      .reason(FlinkFactoryUpdateReason.ISSUE_RESOLVED).description("fixed").sourceType(SourceType.SYSTEM).build()
    // sourceId was never set on the Java builder, and from turns it into None.
    assertEquals(SUpdateFlinkFactoryStatusRequest("plant-1", SFlinkFactoryStatus.FlinkFactoryEnabled,
      SFlinkFactoryUpdateReason.IssueResolved, "fixed", SSourceType.System, None), SUpdateFlinkFactoryStatusRequest.from(request))

    val config = FlinkFactoryInitConfig.builder().runningSubjectKeys(asList("a", "b")).runningAnalyticsTopic(asList("t")).build()
    // Java lists become Scala Lists with their order kept.
    assertEquals(SFlinkFactoryInitConfig(List("a", "b"), List("t")), SFlinkFactoryInitConfig.from(config))
  }
}
