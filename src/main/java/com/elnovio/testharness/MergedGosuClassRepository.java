/*
 * Combines two Gosu class repositories of one module into a single repository. Single-result
 * lookups (classes, resources) ask the first repository and fall back to the second only when it
 * returns null, so the first wins when both hold the same name. Name queries return the union of
 * both results in a new HashSet. Refresh notifications go to both repositories, first then second.
 * The constructor requires both to report the same module object, which lets getModule answer from
 * the first alone.
 */
package com.elnovio.testharness;

import gw.fs.IDirectory;
import gw.lang.reflect.ITypeLoader;
import gw.lang.reflect.RefreshKind;
import gw.lang.reflect.RefreshRequest;
import gw.lang.reflect.gs.IGosuClassRepository;
import gw.lang.reflect.gs.ISourceFileHandle;
import gw.lang.reflect.gs.TypeName;
import gw.lang.reflect.module.IModule;

import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class MergedGosuClassRepository implements IGosuClassRepository {

    private IGosuClassRepository _repository1;
    private IGosuClassRepository _repository2;

    public MergedGosuClassRepository(IGosuClassRepository repository1, IGosuClassRepository repository2) {
        _repository1 = repository1;
        _repository2 = repository2;
        // This is a reference comparison, so two distinct module objects are rejected even if they
        // would compare equal; a null repository fails here with a NullPointerException.
        if (_repository1.getModule() != _repository2.getModule()) {
            throw new IllegalStateException("Merged repositories must come from the same module");
        }
    }

    @Override
    public IModule getModule() {
        return _repository1.getModule();
    }

    @Override
    public ISourceFileHandle findClass(String strQualifiedClassName, String[] extensions) {
        ISourceFileHandle sourceFileHandle = _repository1.findClass(strQualifiedClassName, extensions);
        // The second repository is consulted only on a miss, so a class present in both always
        // resolves to the first repository's source file.
        if (sourceFileHandle == null) {
            sourceFileHandle = _repository2.findClass(strQualifiedClassName, extensions);
        }
        return sourceFileHandle;
    }

    @Override
    public Set<String> getAllTypeNames() {
        // Duplicate names across the two repositories collapse into one entry, and the returned
        // set is freshly built on each call.
        Set<String> retValue = new HashSet<>();
        retValue.addAll(_repository1.getAllTypeNames());
        retValue.addAll(_repository2.getAllTypeNames());
        return retValue;
    }

    @Override
    public Set<String> getAllTypeNames(String... extensions) {
        Set<String> retValue = new HashSet<>();
        retValue.addAll(_repository1.getAllTypeNames(extensions));
        retValue.addAll(_repository2.getAllTypeNames(extensions));
        return retValue;
    }

    @Override
    public void typesRefreshed(RefreshRequest request) {
        _repository1.typesRefreshed(request);
        _repository2.typesRefreshed(request);
    }

    @Override
    public URL findResource(String name) {
        URL resource = _repository1.findResource(name);
        if (resource == null) {
            resource = _repository2.findResource(name);
        }
        return resource;
    }

    @Override
    public Set<TypeName> getTypeNames(String namespace, Set<String> extensions, ITypeLoader loader) {
        Set<TypeName> retValue = new HashSet<>();
        retValue.addAll(_repository1.getTypeNames(namespace, extensions, loader));
        retValue.addAll(_repository2.getTypeNames(namespace, extensions, loader));
        return retValue;
    }

    @Override
    public int hasNamespace(String namespace) {
        // The counts are added, so if each repository answers 1 the merged answer is 2.
        return _repository1.hasNamespace(namespace) + _repository2.hasNamespace(namespace);
    }

    @Override
    public void namespaceRefreshed(String namespace, IDirectory dir, RefreshKind kind) {
        _repository1.namespaceRefreshed(namespace, dir, kind);
        _repository2.namespaceRefreshed(namespace, dir, kind);
    }
}
