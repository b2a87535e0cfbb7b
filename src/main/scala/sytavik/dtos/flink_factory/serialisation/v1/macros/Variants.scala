/*
 * Generates, at compile time, a Play JSON OFormat for a sealed trait or abstract class by
 * enumerating every case class and case object beneath it. The macro walks the sealed hierarchy
 * recursively and aborts compilation with a positioned error whenever a rule is broken. It then
 * builds three functions: value to identifier string, value to JsObject, and identifier string to
 * Reads. These functions and the type-field name are passed to RequiredMapping, and
 * VFormats.oFormats receives the result, so the macro expands to whatever that call returns.
 */
package sytavik.dtos.flink_factory.serialisation.v1.macros

import sytavik.dtos.flink_factory.serialisation.v1.mapping.VariantMapping
import play.api.libs.json.OFormat

import scala.collection.immutable
import scala.language.experimental.macros
import scala.reflect.macros.blackbox

object Variants {

  /**
   * Delegates to formatWithDefaultTypeField_impl, which fixes the type-field name to "type".
   */
  def format[A]: OFormat[A] = macro formatWithDefaultTypeField_impl[A]

  /**
   * The argument reaches macro_impl as an expression tree and is spliced unchanged into the
   * generated code.
   */
  def formatWithTypeField[A](typeField: String): OFormat[A] = macro macro_impl[A]

  def formatWithDefaultTypeField_impl[A: c.WeakTypeTag](c: blackbox.Context): c.universe.Tree = {
    import c.universe._

    // Wrapping the literal as an expression lets both entry points share macro_impl.
    val typeField: c.Expr[String] = c.Expr[String](Literal(Constant("type")))

    macro_impl[A](c)(typeField)
  }

  def macro_impl[A: c.WeakTypeTag](c: blackbox.Context)(typeField: c.Expr[String]): c.universe.Tree = {
    import c.universe._

    // Paths start at _root_ so the expansion resolves correctly whatever the call site imports or
    // shadows.
    val json = q"_root_.play.api.libs.json"
    val Json = q"$json.Json"
    val Reads = q"$json.Reads"
    val RequiredMapping = q"_root_.sytavik.dtos.flink_factory.serialisation.v1.macros.VariantMappingDefinition.RequiredMapping"
    val VFormats = q"_root_.sytavik.dtos.flink_factory.serialisation.v1.macros.VariantMappingDefinition.VFormats"

    val symbol: Symbol = weakTypeOf[A].typeSymbol

    def isObject(x: Symbol) = x.isModule || x.isModuleClass

    def isConcreteClass(x: Symbol) = x.isClass && !x.asClass.isTrait && !x.asClass.isAbstract

    def companionBaseClasses(companion: Symbol) = companion.asModule.moduleClass.asClass.baseClasses

    def abortOnAssertFail(condition: Boolean, shouldHaveBeen: String): Unit = {
      if (!condition) c.abort(c.enclosingPosition, s"$symbol Needs to be $shouldHaveBeen")
    }

    // Returns the concrete leaves in depth-first order, listing each level's concrete children
    // before recursing into its abstract ones. For example, root A with case class B and sealed
    // trait C holding case object D gives List(B, D).
    def getDescendantObjects(currentSymbol: Symbol): immutable.Seq[Symbol] = {

      val children = currentSymbol.asClass.knownDirectSubclasses.toList

      // An empty branch aborts, so every abstract node in the hierarchy must have at least one
      // subclass.
      if (children.isEmpty) c.abort(currentSymbol.pos, s"Missing implementation for $currentSymbol, required for Enumerating $symbol")

      val (concreteClasses, abstractClasses) = children.partition(x => isObject(x) || isConcreteClass(x))

      // Intermediate types must be sealed because knownDirectSubclasses is only complete for
      // sealed types.
      abstractClasses.find(x => !x.asClass.isSealed).foreach(childSymbol => c.abort(childSymbol.pos, s"$childSymbol needs to be a sealed for Enumerating $symbol"))
      concreteClasses.find(x => !x.asClass.isCaseClass).foreach(childSymbol => c.abort(childSymbol.pos, s"$childSymbol should be case class or case object"))

      concreteClasses ::: abstractClasses.flatMap(noc => getDescendantObjects(noc))
    }

    // region Assertions

    abortOnAssertFail(symbol.isAbstract, "abstract")
    // The abstract check on the preceding line also passes for traits; this one excludes abstract
    // members that are not classes.
    abortOnAssertFail(symbol.isClass, "a trait or abstract class")
    abortOnAssertFail(symbol.asClass.isSealed, "sealed")

    val descendants: immutable.Seq[Symbol] = getDescendantObjects(symbol)

    abortOnAssertFail(descendants.nonEmpty, s"Missing Implementation for $symbol")

    descendants.foreach(childSymbol => {
      val companion: Symbol = childSymbol.companion
      // A case class companion must not itself be a variant of the root type.
      if (!isObject(childSymbol) && companion != NoSymbol && companionBaseClasses(companion).contains(symbol)) {
        c.abort(companion.pos, s"Companion $companion shouldn't also extend $symbol")
      }
    })

    descendants.foreach(childSymbol => {
      if (isObject(childSymbol)) {
        val companionLikeSymbol = typeOf[VariantMapping.CompanionLike].typeSymbol
        val baseClasses = childSymbol.asClass.baseClasses
        if (!baseClasses.contains(companionLikeSymbol)) {
          c.abort(childSymbol.pos, s"$childSymbol must extend CompanionLike trait")
        }
      } else {
        val companion: Symbol = childSymbol.companion

        if (companion == NoSymbol) {
          c.abort(c.enclosingPosition, s"Missing Companion object for $childSymbol")
        }

        val formattedCompanionLikeSymbol = typeOf[VariantMapping.FormattedCompanionLike[_]].typeSymbol
        if (!companionBaseClasses(companion).contains(formattedCompanionLikeSymbol)) {
          c.abort(companion.pos, s"$companion must extend FormattedCompanionLike trait")
        }

        val method = companion.asModule.typeSignature.member(TermName("formats")) // Overloaded Functions not supported
        // infoIn resolves the result type as seen from the companion, so a formats returning
        // OFormat[B] yields type argument B.
        val resultTypeArgs = method.infoIn(companion.typeSignature).resultType.typeArgs

        if (method.isImplicit) {
          c.abort(method.pos, s"formats in $companion should not be an implicit")
        }

        if (!resultTypeArgs.contains(childSymbol.asType.toType)) {
          c.abort(companion.pos, s"Return type of formats should be OFormat[${childSymbol.asType.toType}]")
        }
      }
    })

    // endregion

    val stringCaseMatches: immutable.Seq[CaseDef] = descendants.map(childSymbol => {

      // Case objects supply asString themselves through CompanionLike, while case classes take it
      // from their FormattedCompanionLike companion.
      if (isObject(childSymbol)) {
        val id = Ident(childSymbol)
        cq"a: $id => a.asString"
      } else {
        val id = Ident(childSymbol)
        val idc = Ident(childSymbol.companion)
        cq"a: $id => $idc.asString"
      }
    })

    val implToString = q"""(a: ${symbol}) => a match { case ..$stringCaseMatches }"""

    val toJsObjCaseMatches: immutable.Seq[CaseDef] = descendants.map(childSymbol => {
      val id = Ident(childSymbol)
      if (isObject(childSymbol)) {
        // Case objects carry no fields, so only an empty object is written for them.
        cq"a: $id => $Json.obj()" // empty object
      } else {
        val idc = Ident(childSymbol.companion)
        cq"a: $id => $idc.formats.writes(a)"
      }
    })

    val implToJsonObject = q"""(a: ${symbol}) => a match { case ..$toJsObjCaseMatches }"""

    val readsCaseMatches: immutable.Seq[CaseDef] = descendants.map(childSymbol => {

      if (isObject(childSymbol)) {
        // The term name refers to the singleton itself, so reading it consumes no fields.
        val id = childSymbol.name.toTermName
        cq"a: String if a == $id.asString => $Reads.pure($id)"
      } else {
        val idc = Ident(childSymbol.companion)
        // map(identity) widens the companion's Reads of the subtype to a Reads of the root type.
        cq"a: String if a == $idc.asString => $idc.formats.map[$symbol](identity)"
      }
    })

    // An identifier that matches no variant reads as a JSON error.
    val unknownCase = cq"""other => $Reads.failed[$symbol]("Unknown " + $typeField + ": " + other)"""

    // Cases are tried in order, so if two variants share an identifier, the first one wins.
    val stringToReads = q"""(id: String) => id match { case ..${readsCaseMatches :+ unknownCase} }"""

    q"""
    $VFormats.oFormats(
      $RequiredMapping(
        $implToString,
        $implToJsonObject,
        $stringToReads,
        $typeField
      )
    )"""
  }

}
