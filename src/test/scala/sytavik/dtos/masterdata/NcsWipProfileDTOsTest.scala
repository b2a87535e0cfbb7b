/*
 * Checks the WIP profile DTO's Jackson form. The exact string fixes the snake_case keys, including
 * factoryId written as subject_key, and reading it back must give an equal object.
 */
package sytavik.dtos.masterdata

import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import sytavik.dtos.masterdata.NcsWipProfileDTOs._

import java.util.Arrays.asList

class NcsWipProfileDTOsTest {
  private val mapper = new ObjectMapper()

  @Test
  def wipProfileThroughJacksonUnderSnakeCaseKeys(): Unit = {
    val profile = WipProfileDTO.builder().factoryId("plant-1").data(WipProfileDataDTO.builder().timeZone("UTC")
      .wipSettlementTime("06:00").wipTypes(asList("raw", "cut")).build()).build()
    val json = mapper.writeValueAsString(profile)
    assertEquals("""{"subject_key":"plant-1","data":{"time_zone":"UTC","wip_settlement_time":"06:00","wip_types":["raw","cut"]}}""", json)
    assertEquals(profile, mapper.readValue(json, classOf[WipProfileDTO]))
  }
}
