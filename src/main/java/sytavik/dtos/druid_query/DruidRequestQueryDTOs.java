/*
 * Immutable value types that map to the JSON body of a grouped aggregation query, with
 * GroupByQueryRequest as the root and the other types filling its fields. Lombok builders create
 * them, and @Jacksonized lets Jackson deserialize through those same builders. Each @NonNull field
 * makes build() throw NullPointerException when it is left unset.
 */
package sytavik.dtos.druid_query;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NonNull;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

public interface DruidRequestQueryDTOs {
    @Value
    @AllArgsConstructor
    @Jacksonized
    @Builder
    @JsonInclude(NON_NULL)
    class GroupByQueryRequest {
        @NonNull
        String queryType;

        @NonNull
        String dataSource;

        /**
         * List<Object> accepts plain dimension name strings as well as objects such as
         * ExtractionFunctionDimensionObject.
         */
        @NonNull
        List<Object> dimensions;

        @NonNull
        List<AggregationObject> aggregations;

        /**
         * Typed as GrandTotalObject, so the context carries only the grandTotal flag.
         */
        @NonNull
        GrandTotalObject context;

        @NonNull
        List<PostAggregationObject> postAggregations;

        @NonNull
        String granularity;

        @NonNull
        FilterObject filter;

        @NonNull
        String intervals;

        @NonNull
        MetricObject metric;

        /**
         * The only optional field of the root, so NON_NULL drops it from the JSON when unset.
         */
        HavingObject having;
    }

    @Value
    @Jacksonized
    @Builder(toBuilder = true)
    class HavingObject {
        @NonNull
        String type;

        @NonNull
        HavingSpecObject havingSpec;
    }

    @Value
    @Jacksonized
    @Builder(toBuilder = true)
    class HavingSpecObject {
        @NonNull
        String type;

        @NonNull
        String aggregation;

        @NonNull
        Long value;
    }

    @Value
    @Jacksonized
    @Builder(toBuilder = true)
    class ExtractionFunctionDimensionObject {
        @NonNull
        String dimension;

        @NonNull
        String outputName;

        @NonNull
        String type;

        @NonNull
        ExtractionFunctionObject extractionFn;
    }

    @Value
    @Jacksonized
    @Builder(toBuilder = true)
    class ExtractionFunctionObject {
        @NonNull
        String function;

        @NonNull
        String type;
    }

    @Value
    @Jacksonized
    @Builder(toBuilder = true)
    class AggregationObject {
        @NonNull
        String name;

        @NonNull
        String type;

        @NonNull
        String fieldName;
    }

    @Value
    @Jacksonized
    @Builder(toBuilder = true)
    @JsonInclude(NON_NULL)
    class PostAggregationObject {
        /**
         * Every field is nullable and omitted when null. The recursive fields list lets one
         * post-aggregation nest others as operands.
         */
        String type;

        String name;

        String fn;

        String fieldName;

        List<PostAggregationObject> fields;
    }

    @Value
    @Jacksonized
    @Builder(toBuilder = true)
    class GrandTotalObject {

        /**
         * A primitive boolean, so it defaults to false when unset and is always written.
         */
        boolean grandTotal;
    }

    @Value
    @Jacksonized
    @Builder(toBuilder = true)
    @JsonInclude(NON_NULL)
    class FilterObject {

        @NonNull
        String type;

        /**
         * When fields is null, only type is serialized.
         */
        List<FilterFieldObject> fields;
    }

    @Value
    @Jacksonized
    @Builder(toBuilder = true)
    @JsonInclude(NON_NULL)
    class FilterFieldObject {

        @NonNull
        String type;

        /**
         * Only type is required. The fields list and the single field both nest FilterFieldObject,
         * so filters can be combined to any depth.
         */
        String dimension;

        String value;

        List<String> values;

        List<FilterFieldObject> fields;

        FilterFieldObject field;
    }

    @Value
    @Jacksonized
    @Builder(toBuilder = true)
    class MetricObject {

        @NonNull
        String type;
    }
}
