/*
 * Builds Kernel objects by registering Kernel, its strategies and the Ant builder in a fresh
 * PicoContainer, whose parent serves Ant properties prefixed "kernel.setinject.". One shared
 * factory is kept: getInstance creates it once and later only swaps in the given AntBuilder, so
 * newKernel reads the latest project.
 */
package org.pelderel.kundo.kernel.factory

import groovy.util.AntBuilder
import org.pelderel.kundo.common.PropertyUtils
import org.pelderel.kundo.common.logging.SimpleLogger
import org.pelderel.kundo.kernel.Kernel
import org.picocontainer.DefaultPicoContainer
import org.picocontainer.MutablePicoContainer
import org.picocontainer.PicoContainer
import org.picocontainer.containers.PropertiesPicoContainer
import org.picocontainer.injectors.ConstructorInjector
import org.picocontainer.injectors.MultiInjection

class KernelFactory {

    private AntBuilder ant
    static KernelFactory kernelFactory
    final SimpleLogger log

    KernelFactory(ant){

        this.ant = ant
        this.log = SimpleLogger.getInstance(ant)

    }
    static KernelFactory getInstance(ant){

        if (kernelFactory == null){

            kernelFactory =  new KernelFactory(ant)

        }else{

            // The logger stays bound to the first builder, since log is final and set only in the
            // constructor.
            kernelFactory.setAnt(ant)

        }

        return kernelFactory

    }

    void setAnt(AntBuilder ant){

        this.ant =ant

    }

    Kernel newKernel() {

        PicoContainer propsContainer = new PropertiesPicoContainer(PropertyUtils.getPrefixedProperties('kernel.setinject.', ant.project.properties))
        // Both strategy properties must name loadable classes, or Class.forName throws before the
        // container exists.
        def dependencyManagementStrategy = Class.forName(ant.project.getProperty('pico.container.DependencyManagementStrategy'))
        def recipeStrategy = Class.forName(ant.project.getProperty('pico.container.RecipeStrategy'))
        MutablePicoContainer pico = new DefaultPicoContainer(new MultiInjection(), propsContainer)

        def mc = new MetaClassImpl(Kernel)
        mc.initialize()

        pico.addComponent(mc)
        pico.addComponent(Kernel)
        // Constructor injection only, so the strategies are not handed the Kernel's MetaClass
        pico.addAdapter(new ConstructorInjector(dependencyManagementStrategy, dependencyManagementStrategy, null))
        pico.addAdapter(new ConstructorInjector(recipeStrategy, recipeStrategy, null))
        pico.addComponent(ant)

        // The Kernel is constructed here from the registered components; each call makes a new
        // container and Kernel.
        return pico.getComponent(Kernel)
    }
}
