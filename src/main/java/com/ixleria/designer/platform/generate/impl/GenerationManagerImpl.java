/*
 * Keeps generator types and generation listeners that arrive as plugins, and makes generators from
 * those types on demand. getGenerator caches each generator under its type id, or its type id and
 * context key, so later calls get the same instance until disposeGenerator or shutdown removes and
 * shuts it down. generate, which is also registered as the GENERATE command in init, runs a cached
 * generator between two listener events. The fire methods pass one event code and one subject to
 * every listener through a GenerationNotifier.
 */
package com.ixleria.designer.platform.generate.impl;

import com.ixleria.beans.ILifecycle;
import com.ixleria.core.application.api.NotificationSupport;
import com.ixleria.core.application.api.Notifier;
import com.ixleria.core.command.annotations.CommandId;
import com.ixleria.core.command.api.Commands;
import com.ixleria.core.module.api.DefaultModule;
import com.ixleria.core.mpc.annotations.InputNames;
import com.ixleria.core.mpc.annotations.OutputNames;
import com.ixleria.core.plugin.api.Plugin;
import com.ixleria.core.plugin.rules.IxleriaObjectCreateRule;
import com.ixleria.core.plugin.rules.PluginObjectCreatedRule;
import com.ixleria.core.plugin.rules.PluginRuleSet;
import com.ixleria.core.plugin.rules.SimplePluginRuleSet;
import com.ixleria.designer.platform.generate.api.GeneratedContent;
import com.ixleria.designer.platform.generate.api.GeneratorType;
import com.ixleria.designer.platform.generate.api.IGenerationListener;
import com.ixleria.designer.platform.generate.api.IGenerationManager;
import com.ixleria.designer.platform.generate.api.IGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.digester.Digester;
import org.apache.commons.digester.RuleSet;

/**
 * The generation manager. Generator types come from the addGeneratorType socket and listeners
 * from addGenerationListener; a generator is made once per type and context key and kept until
 * disposed. The command GENERATE runs a generator between the generatorWillBeRun and
 * generatorHasBeenRun events.
 */
public class GenerationManagerImpl extends DefaultModule implements IGenerationManager {

    /**
     * Command running the generator of the input "generatorTypeId"; its output "generator" is the
     * generator run, or null when there is no such type or a listener vetoed the run.
     */
    public static final String GENERATE = OID + ".generate";

    /**
     * Insertion-ordered, so getGeneratorTypes lists types in the order they were first added;
     * re-adding a typeId replaces the entry but keeps its original place.
     */
    protected Map generatorTypes = new LinkedHashMap();

    /** Generators by type id, or type id and context key. */
    protected Map generators = new HashMap();

    /**
     * Copy-on-write so that notify can iterate while listeners are added or removed, including
     * from inside a listener callback.
     */
    protected List listeners = new CopyOnWriteArrayList();

    /**
     * Declares the two sockets whose plugins addPlugin accepts.
     */
    public GenerationManagerImpl() {
        super();
        setOid(OID);
        socketIds.add(ADD_GENERATOR_TYPE);
        socketIds.add(ADD_GENERATION_LISTENER);
    }

    /**
     * Registers the GENERATE command with the command manager.
     */
    public boolean init() {
        // If the base module fails to initialise, GENERATE is never registered.
        if (!super.init()) {
            return false;
        }
        Commands.addCommands(this);
        return true;
    }

    public boolean shutdown() {
        // The keys are copied first because disposeGenerator removes entries; removing them while
        // iterating keySet directly would throw ConcurrentModificationException.
        List ids = new ArrayList(generators.keySet());
        for (int i = 0; i < ids.size(); i++) {
            disposeGenerator((String) ids.get(i));
        }
        return super.shutdown();
    }

    /**
     * Runs the generator of the type unless a listener vetoes it.
     */
    @CommandId(id = GENERATE)
    @InputNames(names = { "generatorTypeId" })
    @OutputNames(names = { "generator" })
    public IGenerator generate(String generatorTypeId) {
        // Uses the generator cached under the bare type id, with no context key, and makes one if
        // it does not exist yet.
        IGenerator generator = getGenerator(generatorTypeId);
        // Any negative result from the will-be-run event stops the run, and generate returns null
        // without starting the generator.
        if (generator == null || fireGeneratorWillBeRun(generator) < 0) {
            return null;
        }
        generator.start();
        // The result of the has-been-run event is ignored, because the run has already happened.
        fireGeneratorHasBeenRun(generator);
        return generator;
    }

    // ------------------------------------------------------------------ types and generators

    public List getGeneratorTypes() {
        return new ArrayList(generatorTypes.values());
    }

    public GeneratorType getGeneratorType(String type) {
        // A null type returns null at once instead of looking up a null key in the map.
        return type == null ? null : (GeneratorType) generatorTypes.get(type);
    }

    public void addGeneratorType(GeneratorType type) {
        generatorTypes.put(type.getTypeId(), type);
    }

    public IGenerator getGenerator(String type) {
        // Equivalent to a null context key, so the cache id is just the type id.
        return getGenerator(type, null);
    }

    /**
     * Returns the generator kept for the type and context key, or makes it from the type with the
     * type's properties (macro files, context provider). Null for an unknown type.
     */
    public synchronized IGenerator getGenerator(String type, String contextKey) {
        // For example, type "java" with key "m1" is cached as "java:m1", while type "java" with no
        // key is cached as "java". Two callers using different keys get separate generators of the
        // same type.
        String id = contextKey == null ? type : type + ":" + contextKey;
        IGenerator generator = (IGenerator) generators.get(id);
        if (generator != null) {
            return generator;
        }
        // The type is resolved only on a cache miss, so a cached generator is still returned after
        // its type has been removed.
        GeneratorType generatorType = getGeneratorType(type);
        if (generatorType == null) {
            log.error("Unknown generator type " + type);
            return null;
        }
        try {
            Object o = generatorType.getInstance(null);
            // Copies the type's bean properties, such as macro files, onto the new generator. If
            // creation or copying fails, the error is logged, null is returned and nothing is
            // cached.
            BeanUtils.copyProperties(o, generatorType);
            generator = (IGenerator) o;
        }
        catch (Exception e) {
            log.error("Can't create generator of type " + type, e);
            return null;
        }
        // Generators that are not ILifecycle are cached without being initialised. The value init
        // returns is not checked, so the generator is cached either way.
        if (generator instanceof ILifecycle) {
            ((ILifecycle) generator).init();
        }
        // The whole method is synchronized, so two threads asking for the same id share a single
        // instance.
        generators.put(id, generator);
        return generator;
    }

    public synchronized void disposeGenerator(String generatorId) {
        // An unknown or null id does nothing. A generator is shut down only when it was removed
        // from the cache and is an ILifecycle.
        Object generator = generatorId == null ? null : generators.remove(generatorId);
        if (generator instanceof ILifecycle) {
            ((ILifecycle) generator).shutdown();
        }
    }

    public synchronized void disposeGenerator(IGenerator generator) {
        for (Iterator it = generators.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            // Matches by identity, not equals, and disposes only the first entry holding this
            // generator.
            if (entry.getValue() == generator) {
                disposeGenerator((String) entry.getKey());
                // Returning straight after the removal avoids continuing an iterator over a map
                // that has just changed.
                return;
            }
        }
    }

    // ------------------------------------------------------------------ listeners and events

    public void addGenerationListener(IGenerationListener listener) {
        // Null is ignored, and listeners that are already present by equals are not added a second
        // time.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeGenerationListener(IGenerationListener listener) {
        listeners.remove(listener);
    }

    public int fireGeneratorWillBeRun(IGenerator generator) {
        return notify(WILL_BE_RUN, generator);
    }

    public int fireGeneratorHasBeenRun(IGenerator generator) {
        return notify(HAS_BEEN_RUN, generator);
    }

    public int fireGeneratorStarted(IGenerator generator) {
        return notify(STARTED, generator);
    }

    public int fireGeneratorStopped(IGenerator generator) {
        return notify(STOPPED, generator);
    }

    public int fireContentWillBeGenerated(GeneratedContent content) {
        return notify(CONTENT_WILL_BE_GENERATED, content);
    }

    public int fireContentHasBeenGenerated(GeneratedContent content) {
        return notify(CONTENT_HAS_BEEN_GENERATED, content);
    }

    /**
     * @return the number of listeners told, NotificationSupport.VETO or NotificationSupport.ERROR
     */
    protected int notify(int event, Object subject) {
        // A new notifier carries the event code, and the subject reaches the listener as args[0].
        return NotificationSupport.notifyListeners(new GenerationNotifier(event), listeners, subject);
    }

    /**
     * These codes are the only values GenerationNotifier dispatches on. Each code selects one
     * IGenerationListener method.
     */
    protected static final int WILL_BE_RUN = 0;
    protected static final int HAS_BEEN_RUN = 1;
    protected static final int STARTED = 2;
    protected static final int STOPPED = 3;
    protected static final int CONTENT_WILL_BE_GENERATED = 4;
    protected static final int CONTENT_HAS_BEEN_GENERATED = 5;

    protected static class GenerationNotifier extends Notifier {
        protected int event;

        GenerationNotifier(int event) {
            this.event = event;
        }

        public void notify(Object listener, Object... args) throws Exception {
            IGenerationListener l = (IGenerationListener) listener;
            switch (event) {
                case WILL_BE_RUN: l.generatorWillBeRun((IGenerator) args[0]); break;
                case HAS_BEEN_RUN: l.generatorHasBeenRun((IGenerator) args[0]); break;
                case STARTED: l.generatorStarted((IGenerator) args[0]); break;
                case STOPPED: l.generatorStopped((IGenerator) args[0]); break;
                case CONTENT_WILL_BE_GENERATED: l.contentWillBeGenerated((GeneratedContent) args[0]); break;
                // CONTENT_HAS_BEEN_GENERATED, and any unrecognised code, falls through to this
                // call.
                default: l.contentHasBeenGenerated((GeneratedContent) args[0]);
            }
        }
    }

    // ------------------------------------------------------------------ plugin host

    /**
     * <code>&lt;generatorType typeId="" typeClass=""&gt;&lt;property name="macroFile" value=""/&gt;&lt;/generatorType&gt;</code>
     * (the properties go to the generators made) and <code>&lt;generationListener className=""/&gt;</code>.
     */
    public RuleSet getParserRules(String socketId) {
        if (ADD_GENERATOR_TYPE.equals(socketId)) {
            return new PluginRuleSet() {
                public void addRuleInstances(Digester digester) {
                    // Attributes on the generatorType element, such as typeId and typeClass, are
                    // set as bean properties. Each nested property element becomes a
                    // setProperty(name, value) call.
                    digester.addRule("*/generatorType", new IxleriaObjectCreateRule(GeneratorType.class));
                    digester.addSetProperties("*/generatorType");
                    digester.addCallMethod("*/generatorType/property", "setProperty", 2);
                    digester.addCallParam("*/generatorType/property", 0, "name");
                    digester.addCallParam("*/generatorType/property", 1, "value");
                    // Registered after the other rules for this pattern, so the finished type
                    // object is handed on as the plugin object.
                    digester.addRule("*/generatorType", new PluginObjectCreatedRule());
                }
            };
        }
        if (ADD_GENERATION_LISTENER.equals(socketId)) {
            return new SimplePluginRuleSet("generationListener", null);
        }
        log.error("getParserRules() - unknown socket " + socketId);
        return null;
    }

    public void addPlugin(Plugin plugin) {
        Object o = plugin.getPluginObject();
        // The socket id and the object's class must both match. A listener offered on the
        // generator-type socket, for example, is only logged.
        if (ADD_GENERATOR_TYPE.equals(plugin.getSocketId()) && o instanceof GeneratorType) {
            addGeneratorType((GeneratorType) o);
        }
        else if (ADD_GENERATION_LISTENER.equals(plugin.getSocketId()) && o instanceof IGenerationListener) {
            addGenerationListener((IGenerationListener) o);
        }
        else {
            log.error("addPlugin() - can't take " + o + " on " + plugin.getSocketId());
        }
    }

    public void removePlugin(Plugin plugin) {
        Object o = plugin.getPluginObject();
        // Dispatches on the object's class alone, whatever the socket. Removing a type leaves
        // generators already made from it in the cache.
        if (o instanceof GeneratorType) {
            generatorTypes.remove(((GeneratorType) o).getTypeId());
        }
        else if (o instanceof IGenerationListener) {
            removeGenerationListener((IGenerationListener) o);
        }
    }
}
