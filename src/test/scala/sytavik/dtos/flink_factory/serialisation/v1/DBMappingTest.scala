/*
 * Checks, against a live PostgreSQL, that the Slick column mappings store SFlinkFactoryStatus as
 * its string name and a Wrapper-mapped Id as its bare number. Each test drops and recreates its
 * table and inserts rows. It then reads them back twice: through raw SQL, to see what is actually
 * stored, and through the mapped table, to see what comes back. Each call to run opens its own
 * Database and closes it afterwards.
 */
package sytavik.dtos.flink_factory.serialisation.v1

import _root_.util.db.Interface.DBAccess._
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import slick.jdbc.JdbcType
import sytavik.dtos.flink_factory.SFlinkFactoryDTOs.SFlinkFactoryStatus
import sytavik.dtos.flink_factory.SFlinkFactoryDTOs.SFlinkFactoryStatus.{FlinkFactoryDisabled, FlinkFactoryEnabled}
import sytavik.dtos.flink_factory.serialisation.v1.macros.{Id, Wrapper}

import scala.concurrent.Await
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.duration._

/**
 * Runs against the PostgreSQL at TEST_DB_URL (.ci/run starts one).
 */
class DBMappingTest {
  /**
   * TEST_DB_URL wins when it is set; otherwise a local default is used.
   */
  private val url = sys.env.getOrElse("TEST_DB_URL", "jdbc:postgresql://localhost:5432/postgres?user=postgres")

  /**
   * Blocks for up to 30 seconds. The finally block closes the database even if the action fails or
   * times out.
   */
  private def run[R](action: DBIO[R]): R = {
    val db = Database.forURL(url, driver = "org.postgresql.Driver")
    try Await.result(db.run(action), 30.seconds) finally db.close()
  }

  class Statuses(tag: Tag) extends Table[(String, SFlinkFactoryStatus)](tag, "status_mapping_test") {
    def subjectKey = column[String]("subject_key")
    def status = column[SFlinkFactoryStatus]("status")
    def * = (subjectKey, status)
  }

  /**
   * This is implicit, so column[Id] in Ids picks up the Wrapper mapping.
   */
  implicit val idColumnType: JdbcType[Id] = Wrapper.dbMapping[Id]

  class Ids(tag: Tag) extends Table[Id](tag, "id_mapping_test") {
    def id = column[Id]("id")
    def * = id
  }

  @Test
  def stringDBMappingStoresAsString(): Unit = {
    val statuses = TableQuery[Statuses]
    val (stored, all, disabled) = run(for {
      // Dropping and recreating the table means each run starts empty, so rows from earlier runs
      // cannot change the results.
      _ <- statuses.schema.dropIfExists >> statuses.schema.create
      _ <- statuses ++= Seq("plant-1" -> FlinkFactoryEnabled, "plant-2" -> FlinkFactoryDisabled)
      stored <- sql"select status from status_mapping_test order by subject_key".as[String]
      all <- statuses.sortBy(_.subjectKey).result
      // The ascription widens the case object to SFlinkFactoryStatus, so === compares with the
      // status column's own mapped type.
      disabled <- statuses.filter(_.status === (FlinkFactoryDisabled: SFlinkFactoryStatus)).map(_.subjectKey).result
    } yield (stored, all, disabled))
    assertEquals(Seq("ENABLED", "DISABLED"), stored)
    assertEquals(Seq("plant-1" -> FlinkFactoryEnabled, "plant-2" -> FlinkFactoryDisabled), all)
    assertEquals(Seq("plant-2"), disabled)

    // Raw SQL stores a string that no status maps to, bypassing the mapping. Reading the table
    // through the mapping must then throw IllegalStateException.
    run(sqlu"insert into status_mapping_test values ('plant-3', 'PAUSED')")
    assertThrows(classOf[IllegalStateException], () => run(statuses.result))
  }

  @Test
  def wrapperDbMappingStoresBareValue(): Unit = {
    val ids = TableQuery[Ids]
    val (stored, all) = run(for {
      _ <- ids.schema.dropIfExists >> ids.schema.create
      _ <- ids += Id(42)
      // Reading the column as a plain Long shows that Id(42) is stored as just 42.
      stored <- sql"select id from id_mapping_test".as[Long]
      all <- ids.result
    } yield (stored, all))
    assertEquals(Seq(42L), stored)
    assertEquals(Seq(Id(42)), all)
  }
}
