/*
 * Holds the immutable JSON request, response and config types for flink factory status, plus the
 * enums they use. Lombok adds a builder to each class, and @Jacksonized makes Jackson deserialize
 * through that builder, so @NonNull fields throw NullPointerException when missing from input or
 * left unset.
 */
package sytavik.dtos.flink_factory;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;
import lombok.extern.jackson.Jacksonized;

public interface FlinkFactoryDTOs {
    enum SourceType {
        FLINK,
        ADMIN_DASHBOARD,
        SYSTEM
    }

    enum FlinkFactoryStatus {
        ENABLED,
        DISABLED
    }

    enum FlinkFactoryUpdateReason {
        FACTORY_ADDED,
        ISSUE_FOUND,
        ISSUE_RESOLVED
    }

    @Value
    @Builder
    @Jacksonized
    class UpdateFlinkFactoryStatusRequest {
        @NonNull String subjectKey;
        @NonNull FlinkFactoryStatus status;
        @NonNull FlinkFactoryUpdateReason reason;
        @NonNull String description;
        @NonNull SourceType sourceType;
        /**
         * Nullable, unlike the fields above, so a request may omit it.
         */
        String sourceId;
    }

    @Value
    @Builder
    @Jacksonized
    class FlinkFactoryInitConfig {
        /**
         * The JSON keys are snake_case and differ from the field names: "running_analytic_topics"
         * maps to runningAnalyticsTopic.
         */
        @JsonProperty("running_subject_keys")
        List<String> runningSubjectKeys;

        @JsonProperty("running_analytic_topics")
        List<String> runningAnalyticsTopic;
    }

    enum RestartFlinkStatus {
        SUCCESS
    }

    @Value
    @Builder
    @Jacksonized
    class UpdateFlinkFactoryStatusResponse {
        @NonNull Long flinkFactoryStatusId;
        @NonNull String subjectKey;
        @NonNull FlinkFactoryStatus status;
        @NonNull FlinkFactoryUpdateReason reason;
        @NonNull String comment;
        /**
         * Nullable like sourceId, so responses may carry no exception text.
         */
        String exception;
        @NonNull SourceType sourceType;
        String sourceId;
    }
}
