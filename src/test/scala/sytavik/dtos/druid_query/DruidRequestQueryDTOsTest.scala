/*
 * Checks that the Druid groupBy request DTOs keep their shape through Jackson and that their
 * builders reject a missing required field. The shared request builder fills every field except
 * having. The first test writes it, checks a few nested fragments, then reads it back and writes
 * it again to compare strings. It then adds a having clause to a fresh builder and checks that
 * clause alone. The second test expects the builder to throw NullPointerException.
 */
package sytavik.dtos.druid_query

import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import sytavik.dtos.druid_query.DruidRequestQueryDTOs._

import java.util.Arrays.asList

class DruidRequestQueryDTOsTest {
  private val mapper = new ObjectMapper()

  /**
   * This is a def, so each call gives a new builder; the having set at the second use cannot leak
   * into the first build.
   */
  private def request = GroupByQueryRequest.builder()
    .queryType("groupBy")
    .dataSource("events")
    .dimensions(asList[Object]("plant", ExtractionFunctionDimensionObject.builder().dimension("__time").outputName("day")
      .`type`("extraction").extractionFn(ExtractionFunctionObject.builder().function("day").`type`("timeFormat").build()).build()))
    .aggregations(asList(AggregationObject.builder().name("total").`type`("longSum").fieldName("count").build()))
    .context(GrandTotalObject.builder().grandTotal(true).build())
    .postAggregations(asList(PostAggregationObject.builder().`type`("arithmetic").name("avg").fn("/")
      .fields(asList(PostAggregationObject.builder().`type`("fieldAccess").fieldName("total").build())).build()))
    .granularity("all")
    .filter(FilterObject.builder().`type`("and").fields(asList(
      FilterFieldObject.builder().`type`("not").field(FilterFieldObject.builder().`type`("selector").dimension("plant").value("x").build()).build(),
      FilterFieldObject.builder().`type`("in").dimension("line").values(asList("a", "b")).build())).build())
    .intervals("2023-01-01/2023-02-01")
    .metric(MetricObject.builder().`type`("numeric").build())

  @Test
  def writesAndReadsGroupByQuery(): Unit = {
    val json = mapper.writeValueAsString(request.build())
    // having was never set, so the test expects an unset field to be left out of the JSON
    // entirely.
    assertFalse(json.contains("having"))
    assertTrue(json.contains("""{"type":"not","field":{"type":"selector","dimension":"plant","value":"x"}}"""))
    assertTrue(json.contains(""""extractionFn":{"function":"day","type":"timeFormat"}"""))
    // Comparing write, read, write as strings checks that reading restores every field, nested
    // ones included, and that the key order stays the same.
    assertEquals(json, mapper.writeValueAsString(mapper.readValue(json, classOf[GroupByQueryRequest])))

    val having = HavingObject.builder().`type`("filter")
      .havingSpec(HavingSpecObject.builder().`type`("greaterThan").aggregation("total").value(10L).build()).build()
    val withHaving = mapper.writeValueAsString(request.having(having).build())
    assertTrue(withHaving.contains(""""having":{"type":"filter","havingSpec":{"type":"greaterThan","aggregation":"total","value":10}}"""))
    assertEquals(having, mapper.readValue(withHaving, classOf[GroupByQueryRequest]).getHaving)
  }

  @Test
  def builderMissingRequiredFieldThrows(): Unit = {
    // fieldName is left out here, and build is expected to fail on it with a NullPointerException.
    assertThrows(classOf[NullPointerException], () => AggregationObject.builder().name("total").`type`("longSum").build())
  }
}
