package sytavik.dtos.wip_settlement;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

/**
 * Container for DTOs for WIP settlement
 */
public interface WIPSettlementDTOs {

  /**
   * Shared pattern for settlement time strings; uuuu is the proleptic year, so formatting and
   * parsing accept the same four-digit years without an era field.
   */
  DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("uuuu-MM-dd'T'HH:mm:ss.SSS'Z'");

  ///////////////////// Begin DTO classes /////////////////////

  /**
   * Data class that captures one/many subject key(s) for querying last settlement time for
   * each subject key, regardless of the type of WIP.
   */
  @Value
  @Builder
  @JsonDeserialize(builder = LastSettlementTimeRequest.LastSettlementTimeRequestBuilder.class)
  class LastSettlementTimeRequest {
    @NonNull
    List<String> subjectKeys;

    /**
     * Json-deserializable POJO builder class.
     */
    @JsonPOJOBuilder(buildMethodName = "build", withPrefix = "")
    public static class LastSettlementTimeRequestBuilder {
    }
  }

  /**
   * Data class that encapsulates the last settlement time for each subject key queried for,
   * regardless of the type of WIP.
   */
  @Value
  @Builder
  @JsonDeserialize(builder = LastSettlementTimeResponse.LastSettlementTimeResponseBuilder.class)
  class LastSettlementTimeResponse {

    HashMap<String, String> lastSettlementTimeForSubjectKey; //String is parsed with DATE_TIME_FORMATTER

        /**
         * These annotations sit on a method that takes a parameter, so Jackson does not treat it
         * as a property getter; the pattern here uses hh (1-12 clock hour), unlike the HH (0-23)
         * of DATE_TIME_FORMATTER that the method actually parses with.
         */
        @JsonSerialize(using = LocalDateTimeSerializer.class)
        @JsonDeserialize(using = LocalDateTimeDeserializer.class)
        @JsonFormat(pattern = "yyyy-MM-dd'T'hh:mm:ss.SSS'Z'")
        public LocalDateTime getLastSettlementTime(String subjectKey) {

            // Returns null both when the subject key is absent and when it maps to a null value;
            // if the map itself is null this throws a NullPointerException.
            if (lastSettlementTimeForSubjectKey.get(subjectKey) != null) {
                // LocalDateTime.parse throws DateTimeParseException if the stored string does not
                // match DATE_TIME_FORMATTER exactly, including the three millisecond digits and
                // the literal trailing Z; the Z is matched as text, so no time zone is applied and
                // the result is the wall-clock value as written, e.g. "2023-04-05T14:07:09.120Z"
                // gives 14:07:09.120.
                return LocalDateTime.parse(lastSettlementTimeForSubjectKey.get(subjectKey), DATE_TIME_FORMATTER);
            } else {
                return null;
            }
        }


    /**
     * Json-deserializable POJO builder class.
     */
    @JsonPOJOBuilder(buildMethodName = "build", withPrefix = "")
    public static class LastSettlementTimeResponseBuilder { }
  }

  /**
   * Data class that captures one subject key and one type of WIP folder for querying the
   * last settlement time for that folder.
   */
  @Value
  @Builder
  @JsonDeserialize(builder = LastSettlementTimeByWipTypeRequest.LastSettlementTimeByWipTypeRequestBuilder.class)
  class LastSettlementTimeByWipTypeRequest {
    /**
     * Both fields are checked for null at build time, including during JSON deserialization
     * through the builder.
     */
    @NonNull
    String subjectKey;
    @NonNull
    String wipType;

    /**
     * Json-deserializable POJO builder class.
     */
    @JsonPOJOBuilder(buildMethodName = "build", withPrefix = "")
    public static class LastSettlementTimeByWipTypeRequestBuilder { }
  }

  /**
   * Data class that encapsulates the last settlement time for a requested folder (or null/empty if
   * not found)
   */
  @Value
  @Builder
  @JsonDeserialize(builder = LastSettlementTimeByWipTypeResponse.LastSettlementTimeByWipTypeResponseBuilder.class)
  class LastSettlementTimeByWipTypeResponse {

    /**
     * Kept as a raw string; callers get null or empty when no folder was found, with no parsing
     * applied here.
     */
    String lastSettlementTimeByWipType;

    /**
     * Json-deserializable POJO builder class.
     */
    @JsonPOJOBuilder(buildMethodName = "build", withPrefix = "")
    public static class LastSettlementTimeByWipTypeResponseBuilder { }
  }

  /**
   * Data class that captures one/many subject key(s) for querying last settlement time for
   * each subject key for all types of WIP.
   */
  @Value
  @Builder
  @JsonDeserialize(builder = LastSettlementTimeByAllWipTypesRequest.LastSettlementTimeByAllWipTypesRequestBuilder.class)
  class LastSettlementTimeByAllWipTypesRequest {
    @NonNull
    List<String> subjectKeys;

    /**
     * Json-deserializable POJO builder class.
     */
    @JsonPOJOBuilder(buildMethodName = "build", withPrefix = "")
    public static class LastSettlementTimeByAllWipTypesRequestBuilder { }
  }

  /**
   * Data class that encapsulates last settlement time for all type of WIP that could possibly
   * exist for a subject key. In the Map, the key is the subject key, and the value is a list of
   * SettlementTimeObject types, which encapsulate all type of WIP.
   */
  @Value
  @Builder
  @JsonDeserialize(builder = LastSettlementTimeByAllWipTypesResponse.LastSettlementTimeByAllWipTypesResponseBuilder.class)
  class LastSettlementTimeByAllWipTypesResponse {

    HashMap<String, List<SettlementTimeObject>> lastSettlementTimesAndWipTypesForSubjectKeys;

    /**
     * Json-deserializable POJO builder class.
     */
    @JsonPOJOBuilder(buildMethodName = "build", withPrefix = "")
    public static class LastSettlementTimeByAllWipTypesResponseBuilder { }
  }

  /**
   * Data class that captures one subject key, start date and end date for querying last
   * settlement time for all type of WIP for that particular subject key.
   */
  @Value
  @Builder
  @JsonDeserialize(builder = LastSettlementTimeByAllWipTypesForDateRangeRequest.LastSettlementTimeByAllWipTypesForDateRangeRequestBuilder.class)
  class LastSettlementTimeByAllWipTypesForDateRangeRequest {
    @NonNull
    String subjectKey;
    /**
     * Dates stay unparsed strings here, so no format or ordering of startDate and endDate is
     * enforced by this class.
     */
    @NonNull
    String startDate;
    @NonNull
    String endDate;

    /**
     * Json-deserializable POJO builder class.
     */
    @JsonPOJOBuilder(buildMethodName = "build", withPrefix = "")
    public static class LastSettlementTimeByAllWipTypesForDateRangeRequestBuilder { }
  }

  /**
   * Data class that encapsulates the list of settlement time objects in a date range(or null/empty if
   * no WIP folders in the date range are found)
   */
  @Value
  @Builder
  @JsonDeserialize(builder = LastSettlementTimeByAllWipTypesForDateRangeResponse.LastSettlementTimeByAllWipTypesForDateRangeResponseBuilder.class)
  class LastSettlementTimeByAllWipTypesForDateRangeResponse {

    /**
     * The field name starts with an upper-case letter, so the generated getter, builder method and
     * JSON property name follow that exact spelling.
     */
    List<SettlementTimeObject> LastSettlementTimesByAllWipTypesForDateRange;

    /**
     * Json-deserializable POJO builder class.
     */
    @JsonPOJOBuilder(buildMethodName = "build", withPrefix = "")
    public static class LastSettlementTimeByAllWipTypesForDateRangeResponseBuilder { }
  }

  /**
   * Data class that encapsulates the last settlement time for a given type(name) of WIP. It is
   * the element type of the lists held as values in the HashMap of
   * LastSettlementTimeByAllWipTypesResponse
   */
  @Value
  @Builder(toBuilder = true)
  @JsonDeserialize(builder = SettlementTimeObject.SettlementTimeObjectBuilder.class)
  class SettlementTimeObject {

    /**
     * Held as a string in the same textual form as the other settlement times; it is not parsed on
     * construction.
     */
    String lastSettlementTime;
    String wipType;

    /**
     * Json-deserializable POJO builder class.
     */
    @JsonPOJOBuilder(buildMethodName = "build", withPrefix = "")
    public static class SettlementTimeObjectBuilder { }
  }

}
