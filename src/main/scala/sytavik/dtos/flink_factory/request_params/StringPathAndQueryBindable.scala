/*
 * Builds Play path and query-string bindables for a request param that is really a string, so an
 * implementer only supplies the two String conversions. Both bindables parse through
 * toErrorOrRequestParam. They unbind by rendering the value with requestParamAsString and passing
 * it to Play's String bindable for that position.
 */
package sytavik.dtos.flink_factory.request_params

import org.slf4j.LoggerFactory
import play.api.mvc.{PathBindable, QueryStringBindable}

import scala.reflect.ClassTag

object StringPathAndQueryBindable {
  private val logger = LoggerFactory.getLogger("application")
}

/** A convenience for implementing path and query param bindables for request params that are inherently strings.
  * @tparam RequestParam type to be converted to/from string.
  */
trait StringPathAndQueryBindable[RequestParam] {
  import StringPathAndQueryBindable._

  protected def requestParamAsString(param: RequestParam): String
  protected def stringAsRequestParamOpt(str: String): Option[RequestParam]

  /**
   * Returns Right with the parsed value. If parsing gives None, it logs the key, the raw value and
   * the runtime class name, then returns a Left with the raw value, e.g. "Invalid request param:
   * xyz".
   */
  private def toErrorOrRequestParam(key: String, value: String)(implicit tag: ClassTag[RequestParam]): Either[String, RequestParam] = {
    stringAsRequestParamOpt(value).fold[Either[String, RequestParam]] {
      logger.error(s"Unable to convert $value for request param $key into ${tag.runtimeClass.getName}")
      Left(s"Invalid request param: $value")
    }(Right(_))
  }

  final implicit def pathBindable(implicit stringBindable: PathBindable[String], tag: ClassTag[RequestParam]): PathBindable[RequestParam] = {
    new PathBindable[RequestParam] {
      // Binding uses the raw path segment as given. The String PathBindable is only used when
      // unbinding.
      override def bind(key: String, value: String): Either[String, RequestParam] = toErrorOrRequestParam(key, value)
      override def unbind(key: String, value: RequestParam): String = stringBindable.unbind(key, requestParamAsString(value))
    }
  }

  /**
   * Binds the first value given for the key in the query string.
   */
  final implicit def queryParamBindable(implicit stringBindable: QueryStringBindable[String], tag: ClassTag[RequestParam]): QueryStringBindable[RequestParam] = {
    new QueryStringBindable[RequestParam] {
      // A missing key or an empty value list gives None, so Play sees the param as absent. For
      // Seq("a", "b") only "a" is parsed, and a failed parse gives Some(Left).
      override def bind(key: String, params: Map[String, Seq[String]]): Option[Either[String, RequestParam]] =
        params.get(key)
          .flatMap(_.headOption)
          .map(value => toErrorOrRequestParam(key, value))

      override def unbind(key: String, value: RequestParam): String = stringBindable.unbind(key, requestParamAsString(value))
    }
  }
}
