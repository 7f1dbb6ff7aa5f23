package com.ixleria.workspace.project.impl;

import com.ixleria.db.SimpleHashDB;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.naming.Binding;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

import org.apache.naming.resources.Resource;

/**
 * The naming context of a project: a flat JNDI Context over the project's SimpleHashDB. Names
 * such as "IModelManager/Manifest.xml" are keys of the store as they come; bound values are
 * naming-resources Resources, stored as their bytes and looked up as new Resources. Changes stay in
 * memory until the project is saved. A name ending with "/" stands for every key below it.
 */
public class ProjectContext implements Context {

	protected SimpleHashDB db = null;

	protected Hashtable environment = new Hashtable();

	/**
	 * @param db the store of the project
	 */
	public ProjectContext(SimpleHashDB db) {
		this.db = db;
	}

	/**
	 * Sets the store this context reads and writes, after a save as.
	 */
	public void setDB(SimpleHashDB db) {
		this.db = db;
	}

	public Object lookup(String name) throws NamingException {
		byte[] content = db.get(name);
		if (content == null) {
			throw new NameNotFoundException(name);
		}
		return new Resource(content);
	}

	public Object lookup(Name name) throws NamingException {
		return lookup(name.toString());
	}

	/**
	 * @throws NameAlreadyBoundException if the name is bound
	 */
	public void bind(String name, Object obj) throws NamingException {
		if (db.containsKey(name)) {
			throw new NameAlreadyBoundException(name);
		}
		rebind(name, obj);
	}

	public void bind(Name name, Object obj) throws NamingException {
		bind(name.toString(), obj);
	}

	/**
	 * Binds a Resource (or a byte array) under the name, replacing what was bound there.
	 */
	public void rebind(String name, Object obj) throws NamingException {
		try {
			db.put(name, toBytes(obj));
		} catch (IOException e) {
			NamingException ne = new NamingException("Can't bind " + name);
			ne.setRootCause(e);
			throw ne;
		}
	}

	public void rebind(Name name, Object obj) throws NamingException {
		rebind(name.toString(), obj);
	}

	/**
	 * Removes the name; a name ending with "/" removes every key below it. Unbinding a name that
	 * is not bound does nothing.
	 */
	public void unbind(String name) throws NamingException {
		try {
			if (name.endsWith("/")) {
				List keys = db.keys();
				for (int i = 0; i < keys.size(); i++) {
					if (((String) keys.get(i)).startsWith(name)) {
						db.remove((String) keys.get(i));
					}
				}
			}
			db.remove(name);
		} catch (IOException e) {
			NamingException ne = new NamingException("Can't unbind " + name);
			ne.setRootCause(e);
			throw ne;
		}
	}

	public void unbind(Name name) throws NamingException {
		unbind(name.toString());
	}

	/**
	 * Moves the content bound under oldName to newName.
	 * 
	 * @throws NameNotFoundException if oldName is not bound
	 * @throws NameAlreadyBoundException if newName is bound
	 */
	public void rename(String oldName, String newName) throws NamingException {
		Object obj = lookup(oldName);
		bind(newName, obj);
		unbind(oldName);
	}

	public void rename(Name oldName, Name newName) throws NamingException {
		rename(oldName.toString(), newName.toString());
	}

	/**
	 * Lists the keys below the name ("" lists all) with the class name of their values.
	 */
	public NamingEnumeration list(String name) throws NamingException {
		List keys = keysBelow(name);
		List pairs = new ArrayList();
		for (int i = 0; i < keys.size(); i++) {
			pairs.add(new NameClassPair((String) keys.get(i), Resource.class.getName()));
		}
		return new ListEnumeration(pairs);
	}

	public NamingEnumeration list(Name name) throws NamingException {
		return list(name.toString());
	}

	/**
	 * Lists the keys below the name ("" lists all) with their Resources.
	 */
	public NamingEnumeration listBindings(String name) throws NamingException {
		List keys = keysBelow(name);
		List bindings = new ArrayList();
		for (int i = 0; i < keys.size(); i++) {
			bindings.add(new Binding((String) keys.get(i), lookup((String) keys.get(i))));
		}
		return new ListEnumeration(bindings);
	}

	public NamingEnumeration listBindings(Name name) throws NamingException {
		return listBindings(name.toString());
	}

	/**
	 * Removes every key below the name.
	 */
	public void destroySubcontext(String name) throws NamingException {
		unbind(name.endsWith("/") ? name : name + "/");
	}

	public void destroySubcontext(Name name) throws NamingException {
		destroySubcontext(name.toString());
	}

	/**
	 * The store is flat: keys below a name need no subcontext, so none can be created.
	 */
	public Context createSubcontext(String name) throws NamingException {
		throw new OperationNotSupportedException("A project context has no subcontexts: " + name);
	}

	public Context createSubcontext(Name name) throws NamingException {
		return createSubcontext(name.toString());
	}

	public Object lookupLink(String name) throws NamingException {
		return lookup(name);
	}

	public Object lookupLink(Name name) throws NamingException {
		return lookup(name);
	}

	public NameParser getNameParser(String name) throws NamingException {
		return new NameParser() {
			public Name parse(String n) throws NamingException {
				return new CompositeName(n);
			}
		};
	}

	public NameParser getNameParser(Name name) throws NamingException {
		return getNameParser(name.toString());
	}

	public Name composeName(Name name, Name prefix) throws NamingException {
		return ((Name) prefix.clone()).addAll(name);
	}

	public String composeName(String name, String prefix) throws NamingException {
		return composeName(new CompositeName(name), new CompositeName(prefix)).toString();
	}

	public Object addToEnvironment(String propName, Object propVal) throws NamingException {
		return environment.put(propName, propVal);
	}

	public Object removeFromEnvironment(String propName) throws NamingException {
		return environment.remove(propName);
	}

	public Hashtable getEnvironment() throws NamingException {
		return (Hashtable) environment.clone();
	}

	/**
	 * Releases nothing: the store is closed with its project.
	 */
	public void close() throws NamingException {
	}

	/**
	 * @return the path of the project file
	 */
	public String getNameInNamespace() throws NamingException {
		return db.getPath();
	}

	protected List keysBelow(String name) {
		String prefix = (name.length() == 0 || name.endsWith("/")) ? name : name + "/";
		List keys = db.keys();
		List below = new ArrayList();
		for (int i = 0; i < keys.size(); i++) {
			if (((String) keys.get(i)).startsWith(prefix)) {
				below.add(keys.get(i));
			}
		}
		return below;
	}

	protected static byte[] toBytes(Object obj) throws NamingException, IOException {
		if (obj instanceof byte[]) {
			return (byte[]) obj;
		}
		if (!(obj instanceof Resource)) {
			throw new NamingException("Only Resources can be bound in a project: " + obj);
		}
		Resource resource = (Resource) obj;
		if (resource.getContent() != null) {
			return resource.getContent();
		}
		InputStream in = resource.streamContent();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * A NamingEnumeration over a list.
	 */
	protected static class ListEnumeration implements NamingEnumeration {
		protected Iterator iterator = null;

		public ListEnumeration(List list) {
			this.iterator = list.iterator();
		}

		public boolean hasMore() {
			return iterator.hasNext();
		}

		public Object next() throws NoSuchElementException {
			return iterator.next();
		}

		public boolean hasMoreElements() {
			return iterator.hasNext();
		}

		public Object nextElement() {
			return iterator.next();
		}

		public void close() {
			iterator = null;
		}
	}
}
