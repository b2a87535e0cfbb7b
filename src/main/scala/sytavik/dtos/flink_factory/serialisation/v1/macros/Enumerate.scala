/*
 * A compile-time macro that expands to a Set literal of every object under a sealed abstract type.
 * It walks the sealed hierarchy recursively, collecting objects and descending into the other
 * subclasses. Compilation aborts if the root is not a sealed abstract class or trait, if any
 * non-object subclass is unsealed, or if any visited class has no known subclasses.
 */
package sytavik.dtos.flink_factory.serialisation.v1.macros

import scala.language.experimental.macros
import scala.reflect.macros.blackbox

object Enumerate {
  // Collects every object descending from a sealed type A into a Set.
  def all[A]: Set[A] = macro all_impl[A]

  def all_impl[A: c.WeakTypeTag](c: blackbox.Context): c.Tree = {
    import c.universe._

    val symbol = weakTypeOf[A].typeSymbol

    def abortOnAssertFail(condition: Boolean, shouldHaveBeen: String): Unit =
      if (!condition) c.abort(c.enclosingPosition, s"$symbol Needs to be $shouldHaveBeen")

    abortOnAssertFail(symbol.isAbstract, "abstract")
    abortOnAssertFail(symbol.isClass, "a trait or abstract class")
    abortOnAssertFail(symbol.asClass.isSealed, "sealed")

    // Depth-first walk that keeps objects at each level and recurses into sealed non-object
    // children. An abstract child with no subclasses aborts with a message on that child's
    // position.
    def getDescendantObjects(currentSymbol: Symbol = symbol): List[Symbol] = {
      val children = currentSymbol.asClass.knownDirectSubclasses.toList
      if(children.isEmpty) c.abort(currentSymbol.pos, s"Missing implementation for $currentSymbol, required for Enumerating $symbol. Additionally, ensure that return type is specified explicitly.")

      // Subclass symbols count as objects whether they are seen as module classes or as modules.
      val (objectClasses, nonObjectClasses) = children.partition(x => x.isModuleClass || x.isModule)
      nonObjectClasses
        .find(!_.asClass.isSealed)
        .foreach(childSymbol => c.abort(childSymbol.pos, s"$childSymbol needs to be a sealed for Enumerating $symbol"))

      objectClasses ::: nonObjectClasses.flatMap(getDescendantObjects(_))
    }

    // Each object is referenced by its simple name only, so every name must resolve at the place
    // where the macro expands.
    val symbols = getDescendantObjects().map(x => Ident(x.name.toTermName)).toSet
    q"$symbols"
  }
}
