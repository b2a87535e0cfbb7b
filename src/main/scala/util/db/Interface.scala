package util.db

/**
 * The slick API that the column types of this library are built with.
 */
object Interface {
  val DBAccess: slick.jdbc.PostgresProfile.api.type = slick.jdbc.PostgresProfile.api
}
