/*
 * Round-trips each last-settlement-time request and response DTO through Jackson. Each one is
 * built, written, read back as its own runtime class and compared by equality. It also checks the
 * response helper that turns a stored time string into a LocalDateTime, including its result for
 * an unknown subject key.
 */
package sytavik.dtos.wip_settlement

import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import sytavik.dtos.wip_settlement.WIPSettlementDTOs._

import java.time.LocalDateTime
import java.util.Arrays.asList
import java.util.HashMap

class WIPSettlementDTOsTest {
  private val mapper = new ObjectMapper()

  /**
   * Reading back as value.getClass lets one helper handle every DTO type. The check depends on
   * each DTO's equals covering the fields set here.
   */
  private def roundTrip[T](value: T): Unit =
    assertEquals(value, mapper.readValue(mapper.writeValueAsString(value), value.getClass))

  @Test
  def requestsAndResponsesThroughJackson(): Unit = {
    val times = new HashMap[String, String]()
    times.put("plant-1", "2023-04-05T14:07:09.120Z")
    val byType = new HashMap[String, java.util.List[SettlementTimeObject]]()
    val settlement = SettlementTimeObject.builder().lastSettlementTime("2023-04-05T14:07:09.120Z").wipType("raw").build()
    byType.put("plant-1", asList(settlement))
    Seq(
      LastSettlementTimeRequest.builder().subjectKeys(asList("plant-1")).build(),
      LastSettlementTimeResponse.builder().lastSettlementTimeForSubjectKey(times).build(),
      LastSettlementTimeByWipTypeRequest.builder().subjectKey("plant-1").wipType("raw").build(),
      LastSettlementTimeByWipTypeResponse.builder().lastSettlementTimeByWipType("2023-04-05T14:07:09.120Z").build(),
      LastSettlementTimeByAllWipTypesRequest.builder().subjectKeys(asList("plant-1")).build(),
      LastSettlementTimeByAllWipTypesResponse.builder().lastSettlementTimesAndWipTypesForSubjectKeys(byType).build(),
      LastSettlementTimeByAllWipTypesForDateRangeRequest.builder().subjectKey("plant-1").startDate("2023-04-01").endDate("2023-04-30").build(),
      LastSettlementTimeByAllWipTypesForDateRangeResponse.builder().LastSettlementTimesByAllWipTypesForDateRange(asList(settlement)).build()
    ).foreach(roundTrip)
  }

  @Test
  def lastSettlementTimeParsesStoredTime(): Unit = {
    val times = new HashMap[String, String]()
    times.put("plant-1", "2023-04-05T14:07:09.120Z")
    val response = LastSettlementTimeResponse.builder().lastSettlementTimeForSubjectKey(times).build()
    // The string "2023-04-05T14:07:09.120Z" is expected to give 14:07:09 with 120000000
    // nanoseconds, since 0.120 s is 120,000,000 ns. The clock time is kept as written, with no
    // zone shift.
    assertEquals(LocalDateTime.of(2023, 4, 5, 14, 7, 9, 120000000), response.getLastSettlementTime("plant-1"))
    // A subject key with no stored time gives null rather than an exception.
    assertNull(response.getLastSettlementTime("plant-2"))
  }
}
