/*
 * Generates, at compile time, a Play JSON Format and a Slick column mapping for a case class that
 * wraps exactly one field, so its values are serialised and stored as that bare field. Both macro
 * implementations use Helper to check the type and find the single constructor parameter and its
 * type. They then emit code that unwraps through that field's accessor and rewraps through the
 * companion's apply. Expansion stops with a compile error for non-case classes or for constructors
 * that do not have exactly one parameter.
 */
package sytavik.dtos.flink_factory.serialisation.v1.macros

import play.api
import scala.reflect.macros.blackbox
import scala.language.experimental.macros

object Wrapper {

  private case class Helper[C <: blackbox.Context](c: C) {
    import c.universe._

    def getWrappedFieldInfo[A: c.WeakTypeTag]: (c.universe.TermSymbol, c.universe.Type) = {
      val symbol = weakTypeOf[A].typeSymbol
      assertCaseClass(symbol)

      // Only the first parameter list of the primary constructor is read, so case class
      // UserId(value: Long) yields (value, Long).
      val fields = weakTypeOf[A].decls.collectFirst {
        case m: MethodSymbol if m.isPrimaryConstructor => m
      }.get.paramLists.head

      // A two-field case class aborts here with "found 2".
      if (fields.length != 1)
        c.abort(c.enclosingPosition, s"Expected exactly one wrapped field for $symbol, found ${fields.length}")

      val field = fields.head.asTerm
      (field, field.typeSignature)
    }

    // Aborts the macro expansion if symbol does not refer to a case class
    private def assertCaseClass(symbol: c.universe.Symbol): Unit =
      if (!symbol.isClass || !symbol.asClass.isCaseClass)
        c.abort(c.enclosingPosition, s"${symbol.fullName} must be a case class")
  }

  def formats[A]: api.libs.json.Format[A] = macro formats_impl[A]
  def dbMapping[A]: slick.jdbc.JdbcType[A] with slick.ast.BaseTypedType[A] = macro dbMapping_impl[A]

  def formats_impl[A: c.WeakTypeTag](c: blackbox.Context): c.universe.Tree = {
    import c.universe._
    val symbol = weakTypeOf[A].typeSymbol
    val helper = Helper[c.type](c)

    val (wrappedField, fieldType) = helper.getWrappedFieldInfo[A]
    val companion = symbol.asClass.companion
    // Reads parses the field's type and wraps it with apply; Writes emits only the field, so
    // UserId(5) becomes the JSON number 5.
    q"""{
      val reads = _root_.play.api.libs.json.Reads.of[$fieldType].map(id => $companion.apply(id))
      val writes = _root_.play.api.libs.json.Writes.apply[$symbol]((i) =>
        _root_.play.api.libs.json.Writes.of[$fieldType].writes(i.${wrappedField.name})
      )
      _root_.play.api.libs.json.Format.apply[$symbol](reads, writes)
    }
    """
  }

  def dbMapping_impl[A: c.WeakTypeTag](c: blackbox.Context): c.universe.Tree = {
    import c.universe._
    val symbol = weakTypeOf[A].typeSymbol
    val companion = symbol.asClass.companion

    val helper = Helper[c.type](c)

    val (wrappedField, fieldType) = helper.getWrappedFieldInfo[A]

    // The column is stored as the field's type, converting with the accessor on write and the
    // companion's apply on read.
    q"""{
      import _root_.slick.ast.BaseTypedType
      import _root_.slick.jdbc.JdbcType
      import _root_.util.db.Interface.DBAccess._

      _root_.util.db.Interface.DBAccess.MappedColumnType.base[$symbol, $fieldType]((i) => i.${wrappedField.name}, (id) => $companion.apply(id))
    }
    """
  }
}
