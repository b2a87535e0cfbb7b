/*
 * Scala mirrors of the FlinkFactoryDTOs enums and messages, with conversions in both directions
 * and Play JSON formats. Each enum is a sealed trait with case objects whose asString gives its
 * text, and its companion mixes in the StringMapping traits and lists every value in all. The
 * trait's to* method pattern-matches on this to pick the F_ constant. The companion's from* method
 * maps back and throws IllegalStateException for any constant it does not match. The request and
 * init-config case classes are built from the F_ objects through their from methods.
 */
package sytavik.dtos.flink_factory

import sytavik.dtos.flink_factory.FlinkFactoryDTOs.{FlinkFactoryInitConfig => RunningFactoriesResponse}
import play.api.libs.json.{Json, OFormat}
import sytavik.dtos.flink_factory.serialisation.v1.mapping.StringMapping.{StringDBMapping, StringJsonMapping, StringMapping, WithAsString}
import FlinkFactoryDTOs.{FlinkFactoryStatus => F_FlinkFactoryStatus, FlinkFactoryUpdateReason => F_FlinkFactoryUpdateReason, RestartFlinkStatus => F_RestartFlinkStatus, SourceType => F_SourceType, UpdateFlinkFactoryStatusRequest => F_UpdateFlinkFactoryStatusRequest}

import scala.collection.JavaConverters.asScalaBufferConverter

object SFlinkFactoryDTOs {

  sealed trait SRestartFlinkStatus extends WithAsString {
    /**
     * The match lists the one case object, so it covers every value of the sealed trait.
     */
    def toRestartFlinkStatus: F_RestartFlinkStatus = {
      this match {
        case SRestartFlinkStatus.RestartFlinkSuccess => F_RestartFlinkStatus.SUCCESS
      }
    }
  }

  object SRestartFlinkStatus extends StringMapping[SRestartFlinkStatus] with StringDBMapping[SRestartFlinkStatus] with StringJsonMapping[SRestartFlinkStatus] {

    case object RestartFlinkSuccess extends SRestartFlinkStatus {
      override def asString: String = "SUCCESS"
    }

    /**
     * SUCCESS is the only constant matched, so every other value of F_RestartFlinkStatus reaches
     * the catch-all and throws, with the value in the message.
     */
    def fromRestartFlinkStatus(f: F_RestartFlinkStatus): SRestartFlinkStatus = {
      f match {
        case F_RestartFlinkStatus.SUCCESS => RestartFlinkSuccess
        case other => throw new IllegalStateException(s"Invalid restart flink status $other")
      }
    }

    /**
     * Overrides the StringMapping member with each case object; a new case object must be added
     * here as well as to both conversion methods.
     */
    override def all: Set[SRestartFlinkStatus] = Set(
      RestartFlinkSuccess
    )
  }

  sealed trait SFlinkFactoryStatus extends WithAsString {
    /**
     * Maps FlinkFactoryEnabled to ENABLED and FlinkFactoryDisabled to DISABLED; the asString texts
     * match the F_ constant names.
     */
    def toFlinkFactoryStatus: F_FlinkFactoryStatus = {
      this match {
        case SFlinkFactoryStatus.FlinkFactoryEnabled => F_FlinkFactoryStatus.ENABLED
        case SFlinkFactoryStatus.FlinkFactoryDisabled => F_FlinkFactoryStatus.DISABLED
      }
    }
  }

  object SFlinkFactoryStatus extends StringMapping[SFlinkFactoryStatus] with StringDBMapping[SFlinkFactoryStatus] with StringJsonMapping[SFlinkFactoryStatus] {

    case object FlinkFactoryEnabled extends SFlinkFactoryStatus {
      override def asString: String = "ENABLED"
    }

    case object FlinkFactoryDisabled extends SFlinkFactoryStatus {
      override def asString: String = "DISABLED"
    }

    /**
     * The inverse of toFlinkFactoryStatus for ENABLED and DISABLED; any other constant throws
     * IllegalStateException.
     */
    def fromFlinkFactoryStatus(f: F_FlinkFactoryStatus): SFlinkFactoryStatus = {
      f match {
        case F_FlinkFactoryStatus.ENABLED => FlinkFactoryEnabled
        case F_FlinkFactoryStatus.DISABLED => FlinkFactoryDisabled
        case other => throw new IllegalStateException(s"Invalid flink factory status $other")
      }
    }

    override def all: Set[SFlinkFactoryStatus] = Set(
      FlinkFactoryEnabled,
      FlinkFactoryDisabled
    )
  }

  sealed trait SFlinkFactoryUpdateReason extends WithAsString {
    def toFlinkFactoryUpdateReason: F_FlinkFactoryUpdateReason = {
      this match {
        case SFlinkFactoryUpdateReason.FactoryAdded => F_FlinkFactoryUpdateReason.FACTORY_ADDED
        case SFlinkFactoryUpdateReason.IssueFound => F_FlinkFactoryUpdateReason.ISSUE_FOUND
        case SFlinkFactoryUpdateReason.IssueResolved => F_FlinkFactoryUpdateReason.ISSUE_RESOLVED
      }
    }
  }

  object SFlinkFactoryUpdateReason extends StringMapping[SFlinkFactoryUpdateReason] with StringDBMapping[SFlinkFactoryUpdateReason] with StringJsonMapping[SFlinkFactoryUpdateReason] {

    case object FactoryAdded extends SFlinkFactoryUpdateReason {
      override def asString: String = "FACTORY_ADDED"
    }

    case object IssueFound extends SFlinkFactoryUpdateReason {
      override def asString: String = "ISSUE_FOUND"
    }

    case object IssueResolved extends SFlinkFactoryUpdateReason {
      override def asString: String = "ISSUE_RESOLVED"
    }

    /**
     * FACTORY_ADDED, ISSUE_FOUND and ISSUE_RESOLVED map to the case objects of the same asString
     * text; any other constant throws.
     */
    def fromFlinkFactoryUpdateReason(f: F_FlinkFactoryUpdateReason): SFlinkFactoryUpdateReason = {
      f match {
        case F_FlinkFactoryUpdateReason.FACTORY_ADDED => FactoryAdded
        case F_FlinkFactoryUpdateReason.ISSUE_FOUND => IssueFound
        case F_FlinkFactoryUpdateReason.ISSUE_RESOLVED => IssueResolved
        case other => throw new IllegalStateException(s"Invalid flink factory update reason $other")
      }
    }

    override def all: Set[SFlinkFactoryUpdateReason] = Set(
      FactoryAdded,
      IssueFound,
      IssueResolved
    )

    /**
     * Holds two of the three reasons; FactoryAdded is left out.
     */
    val allFactoryUpdatedReasonsAllowed: Set[SFlinkFactoryUpdateReason] = Set(
      IssueFound,
      IssueResolved
    )

    /**
     * Holds only IssueResolved, and factoryDisabledReasonsAllowed below holds only IssueFound, so
     * the two sets share no reason and neither holds FactoryAdded.
     */
    val factoryEnabledReasonsAllowed: Set[SFlinkFactoryUpdateReason] = Set(
      IssueResolved
    )

    val factoryDisabledReasonsAllowed: Set[SFlinkFactoryUpdateReason] = Set(
      IssueFound
    )
  }

  sealed trait SSourceType extends WithAsString {
    def toSourceType: F_SourceType = {
      this match {
        case SSourceType.AdminDashboard => F_SourceType.ADMIN_DASHBOARD
        case SSourceType.Flink => F_SourceType.FLINK
        case SSourceType.System => F_SourceType.SYSTEM
      }
    }
  }

  object SSourceType extends StringMapping[SSourceType] with StringDBMapping[SSourceType] with StringJsonMapping[SSourceType] {

    case object AdminDashboard extends SSourceType {
      override def asString: String = "ADMIN_DASHBOARD"
    }

    case object Flink extends SSourceType {
      override def asString: String = "FLINK"
    }

    case object System extends SSourceType {
      override def asString: String = "SYSTEM"
    }

    /**
     * AdminDashboard, Flink and System map from the constants whose names equal their asString
     * texts; any other constant throws.
     */
    def fromSourceType(f: F_SourceType): SSourceType = {
      f match {
        case F_SourceType.ADMIN_DASHBOARD => AdminDashboard
        case F_SourceType.FLINK => Flink
        case F_SourceType.SYSTEM => System
        case other => throw new IllegalStateException(s"Invalid source type $other")
      }
    }

    override def all: Set[SSourceType] = Set(
      AdminDashboard,
      Flink,
      System
    )
  }

  /**
   * Carries the same fields as SUpdateFlinkFactoryStatusRequest plus flinkFactoryStatusLogId.
   */
  case class SUpdateFlinkFactoryStatusResponse(flinkFactoryStatusLogId: Long,
                                               subjectKey: String,
                                               status: SFlinkFactoryStatus,
                                               reason: SFlinkFactoryUpdateReason,
                                               description: String,
                                               sourceType: SSourceType,
                                               sourceId: Option[String])

  object SUpdateFlinkFactoryStatusResponse {
    /**
     * Json.format reads the field names of the case class, so renaming a field changes the JSON
     * key. Being an Option, sourceId is left out of the written JSON when None, and is read as
     * None when the key is absent or null.
     */
    implicit val formats: OFormat[SUpdateFlinkFactoryStatusResponse] = Json.format[SUpdateFlinkFactoryStatusResponse]
  }

  case class SFlinkFactoryInitConfig(runningSubjectKeys: List[String],
                                     runningAnalyticsTopic: List[String])

  object SFlinkFactoryInitConfig {
    implicit val formats: OFormat[SFlinkFactoryInitConfig] = Json.format[SFlinkFactoryInitConfig]

    /**
     * Copies both Java lists from the aliased FlinkFactoryInitConfig into immutable Scala lists,
     * keeping their order.
     */
    def from(response: RunningFactoriesResponse): SFlinkFactoryInitConfig = {
      SFlinkFactoryInitConfig(
        runningSubjectKeys = response.getRunningSubjectKeys.asScala.toList,
        runningAnalyticsTopic = response.getRunningAnalyticsTopic.asScala.toList
      )
    }
  }

  case class SUpdateFlinkFactoryStatusRequest(subjectKey: String,
                                              status: SFlinkFactoryStatus,
                                              reason: SFlinkFactoryUpdateReason,
                                              description: String,
                                              sourceType: SSourceType,
                                              sourceId: Option[String])

  object SUpdateFlinkFactoryStatusRequest {
    implicit val formats: OFormat[SUpdateFlinkFactoryStatusRequest] = Json.format[SUpdateFlinkFactoryStatusRequest]

    /**
     * Each enum field goes through its companion's from* method, so a constant that method does
     * not match stops the whole conversion with IllegalStateException. subjectKey and description
     * are copied unchanged.
     */
    def from(request: F_UpdateFlinkFactoryStatusRequest): SUpdateFlinkFactoryStatusRequest = {
      val status = SFlinkFactoryStatus.fromFlinkFactoryStatus(request.getStatus)
      val reason = SFlinkFactoryUpdateReason.fromFlinkFactoryUpdateReason(request.getReason)
      val sourceType = SSourceType.fromSourceType(request.getSourceType)
      // Option(...) turns a null source id into None and any other value into Some; for example,
      // null gives None and "abc" gives Some("abc").
      val sourceIdOpt = Option(request.getSourceId)

      SUpdateFlinkFactoryStatusRequest(
        subjectKey = request.getSubjectKey,
        status = status,
        reason = reason,
        description = request.getDescription,
        sourceType = sourceType,
        sourceId = sourceIdOpt
      )
    }
  }
}
