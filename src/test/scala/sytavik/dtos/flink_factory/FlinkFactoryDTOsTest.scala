/*
 * Round-trips the Flink factory status request and response DTOs through Jackson, and checks the
 * JSON keys of the init config. The request and response are compared by equality after being read
 * back, so their equals must cover every field set here. The config test reads snake_case JSON and
 * expects writing it again to give the same string.
 */
package sytavik.dtos.flink_factory

import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import sytavik.dtos.flink_factory.FlinkFactoryDTOs._

import java.util.Arrays.asList

class FlinkFactoryDTOsTest {
  private val mapper = new ObjectMapper()

  @Test
  def statusRequestAndResponseThroughJackson(): Unit = {
    val request = UpdateFlinkFactoryStatusRequest.builder().subjectKey("plant-1").status(FlinkFactoryStatus.DISABLED)
      .reason(FlinkFactoryUpdateReason.ISSUE_FOUND).description("lag").sourceType(SourceType.FLINK).build()
    val requestJson = mapper.writeValueAsString(request)
    // Enum fields are written as their constant names.
    assertTrue(requestJson.contains(""""status":"DISABLED","reason":"ISSUE_FOUND""""))
    assertEquals(request, mapper.readValue(requestJson, classOf[UpdateFlinkFactoryStatusRequest]))

    val response = UpdateFlinkFactoryStatusResponse.builder().flinkFactoryStatusId(7L).subjectKey("plant-1")
      .status(FlinkFactoryStatus.ENABLED).reason(FlinkFactoryUpdateReason.ISSUE_RESOLVED).comment("ok")
      .sourceType(SourceType.ADMIN_DASHBOARD).sourceId("admin").build()
    assertEquals(response, mapper.readValue(mapper.writeValueAsString(response), classOf[UpdateFlinkFactoryStatusResponse]))
  }

  @Test
  def initConfigUsesSnakeCaseKeys(): Unit = {
    val json = """{"running_subject_keys":["a","b"],"running_analytic_topics":["t"]}"""
    val config = mapper.readValue(json, classOf[FlinkFactoryInitConfig])
    assertEquals(asList("a", "b"), config.getRunningSubjectKeys)
    assertEquals(asList("t"), config.getRunningAnalyticsTopic)
    // An exact string match fixes both the snake_case key names and their order, whatever the
    // getters are called.
    assertEquals(json, mapper.writeValueAsString(config))
  }
}
