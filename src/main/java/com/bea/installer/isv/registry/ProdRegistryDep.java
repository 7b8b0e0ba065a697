package com.bea.installer.isv.registry;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Represents a product dependency registry. This hierarchy
 * is an extension to the product hierarchy. It can be created
 * separately and parsed along with the product registry in order
 * to get one Integrated dependency model.
 *  This class can be used to do the following operations:
 *<br>  validateDependencies
 *<br>  openProduct, openRelease, openComponent, openDependency
 *<br>  deleteProduct, deleteRelease, deleteComponent, deleteDependency
 *<br>  setAttribute, setAttributes, deleteAttribute, deleteAttributes
 */
public final class ProdRegistryDep extends XmlParser {
    // tag and attribute names:
    private static final String PRODUCT_ = "product";
    private static final String COMPONENT_ = "component";
    private static final String ROOT_ = "bea-product-dependencies";
    private static final String NAME_ = "name";
    private static final String RELEASE_ = "release";
    private static final String LEVEL_ = "level";
    private static final String FORMAT_ = "format";
    private static final String DEPENDENCY_ = "dependency";
    private static final String DEPENDENCY_FILENAME_ = "prodDep.xml";
    private static final String REGISTRY_FILENAME_ = "registry.xml";
    private static final String SERVICEPACK_ = "servicePack";
    private static final String PATCHLEVEL_ = "patchLevel";
    private static final String MINSERVICEPACK_ = "minServicePack";
    private static final String MAXSERVICEPACK_ = "maxServicePack";
    private static final String MINPATCHLEVEL_ = "minPatchLevel";
    private static final String MAXPATCHLEVEL_ = "maxPatchLevel";
    private static final String DIRNAME_ = System.getProperty("user.dir", ".");
    private static final String FILESEPARATOR_ =
        System.getProperty("file.separator", "/");
    private static final String HOST_ = "host";
    // private data members:
    private Registry  prodRegistry_;
    private String    hostName_;
    private String    dirName_;
    private Set       prodKeys_;
    private Set       releaseKeys_;
    private Set       componentKeys_;
    private Set       dependencyKeys_;
    // constructors :

    /**
     * Creates a new ProdRegistryDep instance in the directory of the given
     * prodRegistry and holds a reference to the prodRegistry.
     *
     * @param prodRegistry
     * @exception Throwable 
     *            if I/O error.
     */
    public ProdRegistryDep(Registry prodRegistry) throws Throwable {
        // The parent is constructed before the null check below can run. A null prodRegistry
        // therefore throws NullPointerException here, and the later "prodRegistry is null" check
        // is never reached from this constructor.
        super(prodRegistry.getDirName(), DEPENDENCY_FILENAME_, ROOT_, false);
        setKeySets();
        prodRegistry_ = prodRegistry;
        hostName_ = XmlParser.getLocalHostName();
        dirName_ = prodRegistry.getDirName();
        if ((hostName_ == null) || (hostName_.length() == 0))
            throw new RegistryException("Unable to determine hostName");
        if (prodRegistry_ == null)
            throw new RegistryException("prodRegistry is null");
    }

    /**
     * Creates a new ProdRegistryDep instance in target dir and holds a
     * reference to the prodRegistry.
     *
     * @param prodRegistry
     * @param targetDir
     * @exception Throwable 
     *            if I/O error.
     */
    public ProdRegistryDep(Registry prodRegistry, String targetDir)
        throws Throwable {
        // Unlike the one-argument form, the dependency file lives in targetDir rather than the
        // registry's directory. A null prodRegistry is still rejected below.
        super(targetDir, DEPENDENCY_FILENAME_, ROOT_, false);
        setKeySets();
        dirName_ = targetDir;
        prodRegistry_ = prodRegistry;
        hostName_ = XmlParser.getLocalHostName();
        if ((hostName_ == null) || (hostName_.length() == 0))
            throw new RegistryException("Unable to determine hostName");
        if (prodRegistry_ == null)
            throw new RegistryException("prodRegistry is null");
    }

    /**
     * Creates a new ProdRegistryDep instance
     *
     * @param targetDir
     * @exception Throwable 
     *            if I/O error.
     */
    public ProdRegistryDep(String targetDir) throws Throwable {
        // prodRegistry_ stays null, so this instance can edit the dependency file but
        // validateDependencies always throws.
        super(targetDir, DEPENDENCY_FILENAME_, ROOT_, true);
        setKeySets();
        prodRegistry_ = null;
        hostName_ = XmlParser.getLocalHostName();
        dirName_ = targetDir;
        if ((hostName_ == null) || (hostName_.length() == 0))
            throw new RegistryException("Unable to determine hostName");
    }

    /**
     * Creates the ProdRegistryDep instance in the current user directory.
     * Any IOException encountered in reading/parsing the
     * registry file is passed to the caller.
     *
     * @exception Throwable 
     *            if I/O error.
     */
    public ProdRegistryDep() throws Throwable {
        super(DIRNAME_, DEPENDENCY_FILENAME_, ROOT_, true);
        setKeySets();
        prodRegistry_ = null;
        hostName_ = XmlParser.getLocalHostName();
        dirName_ = new String(DIRNAME_);
        if ((hostName_ == null) || (hostName_.length() == 0))
            throw new RegistryException("Unable to determine hostName");
    }

    /**
     * Creates a new <code>ProdRegistryDep</code> instance.
     *
     * @param targetDir
     * @param doGlobalSharedLock a <code>boolean</code> value
     * @exception Throwable 
     *            if I/O error.
     */
    public ProdRegistryDep(String targetDir, boolean doGlobalSharedLock)
        throws Throwable {
        // dirName_ is set to the user directory, not targetDir, even though the parent is given
        // targetDir.
        super(targetDir, doGlobalSharedLock);
        setKeySets();
        prodRegistry_ = null;
        hostName_ = XmlParser.getLocalHostName();
        dirName_ = new String(DIRNAME_);
        if ((hostName_ == null) || (hostName_.length() == 0))
            throw new RegistryException("Unable to determine hostName");
    }

    /**
     * Finds the product with the given name and format, adding it if absent.
     *
     * @param name
     * @param format
     * @return the product element
     * @exception Throwable 
     *            if an error occurs
     */
    public final Object openProduct(String name, String format)
        throws Throwable {
        if ((name == null) || (name.length() == 0))
            fail("name is empty. It is a required key");
        if ((format == null) || (format.length() == 0))
            fail("format is empty. It is a required key");
        Properties attrs = new Properties();
        attrs.setProperty(NAME_, name);
        attrs.setProperty(FORMAT_, format);
        // Open is find-or-add: a second call with the same name and format returns the existing
        // element rather than adding a duplicate.
        Object ret = findElement(PRODUCT_, attrs);
        if (ret == null)
            ret = addElement(PRODUCT_, attrs, false);
        return ret;
    }

    /**
     * Finds the release with the given level under refElement, adding it if
     * absent.
     *
     * @param refElement
     * @param level
     * @return the release element
     * @exception Throwable 
     *            if an error occurs
     */
    public final Object openRelease(Object refElement, String level)
        throws Throwable {
        if ((level == null) || (level.length() == 0))
            fail("level is empty. It is a required key");
        Properties attrs = new Properties();
        attrs.setProperty(LEVEL_, level);
        Object ret = findElement(refElement, RELEASE_, attrs);
        if (ret == null)
            ret = addElement(refElement, RELEASE_, attrs, false);
        return ret;
    }

    /**
     * Finds the component with the given name under refElement, adding it if
     * absent.
     *
     * @param refElement
     * @param name
     * @return the component element
     * @exception Throwable 
     *            if an error occurs
     */
    public final Object openComponent(Object refElement, String name)
        throws Throwable {
        if ((name == null) || (name.length()) == 0)
            fail("name is empty. It is a required key");
        Properties attrs = new Properties();
        attrs.setProperty(NAME_, name);
        Object ret = findElement(refElement, COMPONENT_, attrs);
        if (ret == null)
            ret = addElement(refElement, COMPONENT_, attrs, false);
        return ret;
    }

    /**
     * Finds the dependency with the given name and release under refElement,
     * adding it if absent.
     *
     * @param refElement
     * @param name
     * @param level
     * @return the dependency element
     * @exception Throwable 
     *            if an error occurs
     */
    public final Object openDependency(Object refElement, String name,
        String level) throws Throwable {
        if ((name == null) || (name.length() == 0))
            fail("name is empty. It is a required key");
        if ((level == null) || (level.length() == 0))
            fail("release is empty. It is a required key");
        Properties attrs = new Properties();
        attrs.setProperty(NAME_, name);
        attrs.setProperty(LEVEL_, level);
        Object ret = findElement(refElement, DEPENDENCY_, attrs);
        if (ret == null)
            ret = addElement(refElement, DEPENDENCY_, attrs, false);
        return ret;
    }

    /**
     * Removes the product with the given name and format.
     *
     * @param name
     * @param format
     * @exception Throwable
     *            if an error occurs
     */
    public final void deleteProduct(String name, String format)
        throws Throwable {
        if ((name == null) || (name.length() == 0))
            fail("name is empty. It is a required key");
        if ((format == null) || (format.length() == 0))
            fail("format is empty. It is a required key");
        Properties attrs = new Properties();
        attrs.setProperty(NAME_, name);
        attrs.setProperty(FORMAT_, format);
        removeElement(PRODUCT_, attrs);
    }

    /**
     * Removes the release with the given level under refElement.
     *
     * @param refElement
     * @param level
     * @param format unused
     * @exception Throwable
     *            if an error occurs
     */
    public final void deleteRelease(Object refElement, String level,
        String format) throws Throwable {
        if ((level == null) || (level.length() == 0))
            fail("level is empty. It is a required key");
        Properties attrs = new Properties();
        attrs.setProperty(LEVEL_, level);
        removeElement(refElement, RELEASE_, attrs);
    }

    /**
     * Removes the component with the given name under refElement.
     *
     * @param refElement
     * @param name
     * @exception Throwable
     *            if an error occurs
     */
    public final void deleteComponent(Object refElement, String name)
        throws Throwable {
        if ((name == null) || (name.length() == 0))
            fail("name is empty. It is a required key");
        Properties attrs = new Properties();
        attrs.setProperty(NAME_, name);
        removeElement(refElement, COMPONENT_, attrs);
    }

    /**
     * Removes the dependency with the given name and level under refElement.
     *
     * @param refElement
     * @param name
     * @param level
     * @exception Throwable
     *            if an error occurs
     */
    public final void deleteDependency(Object refElement, String name,
        String level) throws Throwable {
        if ((name == null) || (name.length() == 0))
            fail("name is empty. It is a required key");
        if ((level == null) || (level.length() == 0))
            fail("level is empty. It is a required key");
        Properties attrs = new Properties();
        attrs.setProperty(NAME_, name);
        attrs.setProperty(LEVEL_, level);
        removeElement(refElement, DEPENDENCY_, attrs);
    }

    // initialize the key lists:
    private void setKeySets() throws Throwable {
        // Key attributes per tag. The sets identify an element, and are passed to the attribute
        // setters and deleters for each tag.
        prodKeys_ = new HashSet();
        prodKeys_.add(NAME_);
        prodKeys_.add(FORMAT_);
        releaseKeys_ = new HashSet();
        releaseKeys_.add(LEVEL_);
        componentKeys_ = new HashSet();
        componentKeys_.add(NAME_);
        dependencyKeys_ = new HashSet();
        dependencyKeys_.add(NAME_);
        dependencyKeys_.add(LEVEL_);
    }

    // get the set of keys
    private final Set getKeySet(Object elemENode) throws Throwable {
        // Any tag other than the four known ones yields null, and the public attribute methods
        // below then do nothing without reporting an error.
        Set set = null;
        String tagName = getNodeName(elemENode);
        if (tagName.equals(PRODUCT_))
            set = prodKeys_;
        else if (tagName.equals(RELEASE_))
            set = releaseKeys_;
        else if (tagName.equals(COMPONENT_))
            set = componentKeys_;
        else if (tagName.equals(DEPENDENCY_))
            set = dependencyKeys_;
        return set;
    }

    /**
     * Sets one attribute on refElement, using the key set of its tag.
     *
     * @param refElement
     * @param attrName
     * @param attrValue
     * @exception Throwable 
     *            if an error occurs
     */
    public final void setAttribute(Object refElement, String attrName,
        String attrValue) throws Throwable {
        Set keys = getKeySet(refElement);
        // Silently ignored for elements such as host, whose tag has no key set.
        if (keys != null)
            setAttribute(refElement, keys, attrName, attrValue);
    }

    /**
     * Sets the given attributes on refElement, using the key set of its tag.
     *
     * @param refElement
     * @param attrs
     * @exception Throwable 
     *            if an error occurs
     */
    public final void setAttributes(Object refElement, Properties attrs)
        throws Throwable {
        Set keys = getKeySet(refElement);
        if (keys != null)
            setAttributes(refElement, keys, attrs);
    }

    /**
     * Deletes one attribute from refElement, using the key set of its tag.
     *
     * @param refElement
     * @param attrName
     * @exception Throwable 
     *            if an error occurs
     */
    public final void deleteAttribute(Object refElement, String attrName)
        throws Throwable {
        Set keys = getKeySet(refElement);
        if (keys != null)
            deleteAttribute(refElement, keys, attrName);
    }

    /**
     * Deletes the given attributes from refElement, using the key set of its
     * tag.
     *
     * @param refElement
     * @param attrs
     * @exception Throwable 
     *            if an error occurs
     */
    public final void deleteAttributes(Object refElement, Properties attrs)
        throws Throwable {
        Set keys = getKeySet(refElement);
        if (keys != null)
            deleteAttributes(refElement, keys, attrs);
    }

    /**
     * Return an <code>List</code> of nodes corresponding to all the hosts 
     * 
     *
     * @return an <code>List</code> holding all host xml nodes
     * @exception Throwable 
     *            if an error occurs
     */
    public final List getAllHosts() throws Throwable {
        return getAllNodesWithTag(HOST_);
    }

    /**
     * Return an <code>List</code> of nodes corresponding to all the products on the host represented by the refElement object passed to this method.
     * 
     *
     * @param refElement
     * @return an <code>List</code> holding all product xml nodes
     * @exception Throwable 
     *            if an error occurs
     */
    public final List getAllProducts(Object refElement) throws Throwable {
        return getAllNodesWithTag(refElement, PRODUCT_);
    }

    /**
     * Return an <code>List</code> of nodes corresponding to all the releases for the product represented by the refElement object passed to this method.
     * 
     *
     * @param refElement
     * @return an <code>List</code> holding all release xml nodes
     * @exception Throwable 
     *            if an error occurs
     */
    public final List getAllReleases(Object refElement) throws Throwable {
        return getAllNodesWithTag(refElement, RELEASE_);
    }

    /**
     * Return an <code>List</code> of nodes corresponding to all the components for the product release represented by the refElement object passed to this method.
     * 
     *
     * @param refElement
     * @return an <code>List</code> holding all component xml nodes
     * @exception Throwable 
     *            if an error occurs
     */
    public final List getAllComponents(Object refElement) throws Throwable {
        return getAllNodesWithTag(refElement, COMPONENT_);
    }

    /**
     * Return an <code>List</code> of nodes corresponding to all the product dependencies for the product component represented by the 
     * refElement object passed to this method.
     * 
     *
     * @param refElement
     * @return an <code>List</code> holding all dependency xml nodes
     * @exception Throwable 
     *            if an error occurs
     */
    public final List getAllDependencies(Object refElement) throws Throwable {
        return getAllNodesWithTag(refElement, DEPENDENCY_);
    }

    /**
     * Validates all dependencies of the given product release against the
     * product registry.
     *
     * @param domainName
     * @param coreServerVersion
     * @param servicePackLevel a <code>String</code> value
     * @param beaHome the patch level, a <code>String</code> value
     * @param componentName a <code>String</code> value
     * @return the satisfied dependencies
     * @exception Throwable 
     *            if an error occurs; a BadRegistryException if some
     *            dependencies are not satisfied
     */
    public Properties[] validateDependencies(String domainName,
        String coreServerVersion, String servicePackLevel,
        String beaHome, String componentName) throws Throwable {
        // Looks up the product by domainName with the fixed format "1.0", then the release by
        // coreServerVersion. If either is absent, or the release's own servicePack or patchLevel
        // range rejects the given values, no dependency is checked and an empty array is returned
        // without an exception.
        Properties[] satisfiedProductDeps;
        Properties properties;
        String servicePack = servicePackLevel;
        String patchLevel = beaHome;
        Object component;
        String dependencyName;
        String dependencyLevel;
        String dependencyComponent;
        String minSp;
        String maxSp;
        String minPl;
        String maxPl;
        boolean prodValid;
        List satisfiedProductDepList = new LinkedList();
        List unsatisfiedProductDepList = new LinkedList();
        // Validation needs the product registry, and only the constructors taking a Registry set
        // it. Instances built from a directory alone always fail here.
        if (prodRegistry_ == null)
            throw new RegistryException("prodRegistry is null");
        if ((domainName == null) || (domainName.length() == 0))
            fail("name is empty. It is a required key");
        if ((coreServerVersion == null) || (coreServerVersion.length() == 0))
            fail("level is empty. It is a required key");
        List components;
        Properties propsDomain = new Properties();
        propsDomain.setProperty(NAME_, domainName);
        // Products are always looked up with format "1.0", so products opened with any other
        // format are not found by validation.
        propsDomain.setProperty(FORMAT_, "1.0");
        Properties propsCoreServerRelease = new Properties();
        propsCoreServerRelease.setProperty(LEVEL_, coreServerVersion);
        Object refDomainObj = findElement(PRODUCT_, propsDomain);
        if (refDomainObj != null) {
            Object refCoreServerReleaseObj = findElement(refDomainObj,
                                                            RELEASE_,
                                                            propsCoreServerRelease);
            if (refCoreServerReleaseObj != null) {
                // check that servicePack and Patch Level ranges in
                // release section match the actual value
                String minServicePack;
                String maxServicePack;
                String minPatchLevel;
                String maxPatchLevel;
                minServicePack = null;
                maxServicePack = null;
                minPatchLevel = null;
                maxPatchLevel = null;
                // The release's range attributes are read only when a value is supplied. Otherwise
                // the bounds stay null and isValueInRange accepts the blank value anyway.
                if ((servicePack != null) && (servicePack.length() > 0)) {
                    minServicePack =
                        getOneAttribute(refCoreServerReleaseObj,
                                           MINSERVICEPACK_);
                    maxServicePack =
                        getOneAttribute(refCoreServerReleaseObj,
                                           MAXSERVICEPACK_);
                }
                if ((patchLevel != null) && (patchLevel.length() > 0)) {
                    minPatchLevel =
                        getOneAttribute(refCoreServerReleaseObj,
                                           MINPATCHLEVEL_);
                    maxPatchLevel =
                        getOneAttribute(refCoreServerReleaseObj,
                                           MAXPATCHLEVEL_);
                }
                if (isValueInRange(servicePack, minServicePack,
                       maxServicePack)
                    && isValueInRange(patchLevel, minPatchLevel,
                           maxPatchLevel)) {
                    components = new LinkedList();
                    component = null;
                    // A named component that is absent leaves the list empty, so nothing is
                    // validated and an empty result is returned. A blank name validates every
                    // component of the release.
                    if ((componentName != null) && (componentName.length() > 0)) {
                        Properties propsComponent = new Properties();
                        propsComponent.setProperty(NAME_, componentName);
                        Object refComponentObj =
                            findElement(refCoreServerReleaseObj, // parent
                                           COMPONENT_,
                                           propsComponent);
                        if (refComponentObj != null) {
                            components.add(refComponentObj);
                        }
                    } else
                        components =
                            getAllComponents(refCoreServerReleaseObj);
                    Iterator iter1 = components.iterator();
                    dependencyName = null;
                    dependencyLevel = null;
                    dependencyComponent = null;
                    minSp = null;
                    maxSp = null;
                    minPl = null;
                    maxPl = null;
                    while (iter1.hasNext()) {
                        component = iter1.next();
                        Iterator iter2 =
                            getAllDependencies(component).iterator();
                        while (iter2.hasNext()) // for each dep
                        {
                            Object dependency = iter2.next();
                            dependencyName =
                                getOneAttribute(dependency, NAME_);
                            dependencyLevel =
                                getOneAttribute(dependency, LEVEL_);
                            // The component named by the dependency is read from its "component"
                            // attribute, which is distinct from the parent component element being
                            // iterated.
                            dependencyComponent =
                                getOneAttribute(dependency, COMPONENT_);
                            minSp =
                                getOneAttribute(dependency, MINSERVICEPACK_);
                            maxSp =
                                getOneAttribute(dependency, MAXSERVICEPACK_);
                            minPl =
                                getOneAttribute(dependency, MINPATCHLEVEL_);
                            maxPl =
                                getOneAttribute(dependency, MAXPATCHLEVEL_);
                            prodValid =
                                validateProduct(dependencyName, dependencyLevel, minSp,
                                    maxSp, minPl, maxPl,
                                    dependencyComponent);
                            // Only non-blank attributes are copied into the reported entry, so
                            // callers must not expect every key to be present.
                            properties = new Properties();
                            if ((dependencyName != null)
                                && (dependencyName.length() > 0))
                                properties.setProperty(NAME_, dependencyName);
                            if ((dependencyLevel != null)
                                && (dependencyLevel.length() > 0)) {
                                properties.setProperty(LEVEL_, dependencyLevel);
                            }
                            if ((minSp != null) && (minSp.length() > 0))
                                properties.setProperty(MINSERVICEPACK_, minSp);
                            if ((maxSp != null) && (maxSp.length() > 0))
                                properties.setProperty(MAXSERVICEPACK_, maxSp);
                            if ((minPl != null) && (minPl.length() > 0))
                                properties.setProperty(MINPATCHLEVEL_, minPl);
                            if ((maxPl != null) && (maxPl.length() > 0))
                                properties.setProperty(MAXPATCHLEVEL_, maxPl);
                            if ((dependencyComponent != null)
                                && (dependencyComponent.length() > 0))
                                properties.setProperty(COMPONENT_, dependencyComponent);
                            // Every dependency goes into exactly one of the two lists, so the
                            // satisfied and unsatisfied counts add up to the number of
                            // dependencies visited.
                            if (prodValid)
                                satisfiedProductDepList.add(properties);
                            else {
                                unsatisfiedProductDepList.add(properties);
                            }
                        }
                    }
                }
            }
        }
        // Copies the satisfied entries into an array in the order they were visited. The array is
        // empty, never null, when none were satisfied.
        satisfiedProductDeps =
            new Properties[satisfiedProductDepList.size()];
        Iterator iter0 = satisfiedProductDepList.iterator();
        int i = 0;
        while (iter0.hasNext()) {
            satisfiedProductDeps[i++] = (Properties)iter0.next();
        }
        Properties[] unsatisfiedProductDeps = null;
        // If any dependency is unsatisfied, the satisfied ones reach the caller only inside the
        // BadRegistryException, because this throws instead of returning.
        if (unsatisfiedProductDepList.size() > 0) {
            unsatisfiedProductDeps =
                new Properties[unsatisfiedProductDepList.size()];
            Iterator iter = unsatisfiedProductDepList.iterator();
            i = 0;
            while (iter.hasNext()) {
                unsatisfiedProductDeps[i++] = (Properties)iter.next();
            }
            throw new BadRegistryException(satisfiedProductDeps,
                                               unsatisfiedProductDeps);
        }
        return satisfiedProductDeps;
    }

    /**
     * Validates a product dependency by checking against the registry.
     * Returns "true" if the product dependency specified is satisfied
     * else returns false
     *
     * @param name
     * @param coreServerVersion
     * @param minServicePack
     * @param maxServicePack
     * @param minPatchLevel
     * @param maxPatchLevel
     * @param componentName
     * @return whether the dependency is satisfied
     * @exception Throwable 
     *            if an error occurs
     */
    private boolean validateProduct(String name, String coreServerVersion,
        String minServicePack, String maxServicePack, String minPatchLevel,
        String maxPatchLevel, String componentName) throws Throwable {
        // Resolves host, product, release and optional component in the product registry in that
        // order, returning false at the first missing level. The host is always the local host
        // name captured at construction, so dependencies are checked only against products
        // registered for this host.
        boolean isValid = false;
        if (prodRegistry_ == null)
            throw new RegistryException("prodRegistry is null");
        if ((name == null) || (name.length() == 0))
            fail("name is empty. It is a required key");
        if ((coreServerVersion == null) || (coreServerVersion.length() == 0))
            fail("level is empty. It is a required key");
        Properties attrsHost = new Properties();
        attrsHost.setProperty(NAME_, hostName_);
        Properties attrsDomain = new Properties();
        attrsDomain.setProperty(NAME_, name);
        // The format is fixed at "1.0", so a dependency on a product registered under any other
        // format is never satisfied.
        attrsDomain.setProperty(FORMAT_, "1.0");
        Properties attrsRelease = new Properties();
        attrsRelease.setProperty(LEVEL_, coreServerVersion);
        Object refHostObj1 =
            prodRegistry_.findElement(HOST_, attrsHost);
        if (refHostObj1 != null) {
            // find the product from the refHostObj (registry) node
            Object refProdNode =
                prodRegistry_.findElement(refHostObj1,
                                             PRODUCT_, attrsDomain);
            if (refProdNode != null) {
                Object refRelNode =
                    prodRegistry_.findElement(refProdNode,
                                                 RELEASE_, attrsRelease);
                if (refRelNode != null) {
                    // servicePack and patchLevel come from the installed release in the product
                    // registry, while the bounds come from the dependency entry. A blank installed
                    // value satisfies any bounds.
                    String servicePack =
                        prodRegistry_.getOneAttribute(
                                                         refRelNode,
                                                         SERVICEPACK_);
                    String patchLevel =
                        prodRegistry_.getOneAttribute(refRelNode,
                                                         PATCHLEVEL_);
                    if (isValueInRange(servicePack, minServicePack,
                           maxServicePack)
                        && isValueInRange(patchLevel, minPatchLevel,
                               maxPatchLevel)) {
                        // validate component name
                        Object refCompObj = null;
                        // Naming a component requires it to exist under the installed release. A
                        // blank component name accepts the release alone.
                        if ((componentName != null)
                            && (componentName.length() > 0)) {
                            Properties attrsComp = new Properties();
                            attrsComp.setProperty(NAME_, componentName);
                            refCompObj =
                                prodRegistry_.findElement(refRelNode,
                                                             COMPONENT_,
                                                             attrsComp);
                            if (refCompObj != null)
                                isValid = true;
                        } else
                            isValid = true;
                    } else
                        isValid = false;
                } else
                    isValid = false;
            } else
                isValid = false;
        } else
            isValid = false;
        return isValid;
    }

    /**
     * Treats a blank or null value as in range, so a release or dependency with no servicePack or
     * patchLevel passes every bound. Bounds are compared as doubles, so "2" and "2.0" are equal,
     * and "10" is above "9" where a string compare would put it below. A blank bound is skipped. A
     * non-numeric value or bound throws NumberFormatException rather than returning false.
     * Example: value "3", min "2", max "5" gives true; value "6" with max "5" gives false.
     */
    boolean isValueInRange(String value, String minValue, String maxValue) {
        if ((value == null) || (value.length() <= 0))
            return true;
        Double value_ = new Double(value);
        if ((minValue != null) && (minValue.length() > 0)) {
            // Both ends are inclusive: only a minimum strictly greater than the value rejects it.
            Double minValue_ = new Double(minValue);
            if (minValue_.compareTo(value_) > 0)
                return false;
        }
        if ((maxValue != null) && (maxValue.length() > 0)) {
            Double maxValue_ = new Double(maxValue);
            // Only a maximum strictly below the value rejects it, so a value equal to the maximum
            // passes.
            if (maxValue_.compareTo(value_) < 0)
                return false;
        }
        return true;
    }

    public String toString() {
        String prodRegistryStr = new String("null");
        if (prodRegistry_ != null)
            prodRegistryStr = prodRegistry_.toString();
        return new String(new StringBuffer().append("ProdRegistryDep")
                                                       .append("[").append(super.toString()).append(" prodRegistry_:").append(prodRegistryStr).append("]")
                                                       .toString());
    }

    /**
     * Describe <code>testDependency</code> method here.
     *
     * @exception Throwable 
     *            if an error occurs
     */
    static void testDependency() throws Throwable {
        Properties[] validDependencies;
        Registry prodRegistry = new Registry(false);
        // This call throws if the local host name cannot be determined.
        ProdRegistryDep prodDep = new ProdRegistryDep(prodRegistry);
        validDependencies =
            prodDep
                .validateDependencies("WebLogic Collaborate", "1.1", "2",
                    null, "Collaboration Hub");
        if (validDependencies.length == 0)
            System.out.println("did not find anything");
        else
            System.out.println("found something");
    }

    /**
     * Describe <code>testDependencyWrite</code> method here.
     *
     * @exception Throwable 
     *            if an error occurs
     */
    static void testDependencyWrite() throws Throwable {
        ProdRegistryDep prodRegistryDep1;
        Object refDomainObj;
        Object refCoreServiceReleaseObj;
        prodRegistryDep1 =
            new ProdRegistryDep(
                                   new StringBuffer().append(DIRNAME_).append(FILESEPARATOR_)
                                      .append("testCreateDep.xml").toString(), true);
        try {
            // create registry file:
            if (prodRegistryDep1.getRoot() == null)
                prodRegistryDep1.createRoot(ROOT_);
            Properties propsComponent = new Properties();
            Properties propsRelease;
            Object refComponentObj;
            refDomainObj =
                prodRegistryDep1.openProduct("WebLogic Collaborate",
                                                "1.0");
            propsRelease = new Properties();
            propsRelease.setProperty(MAXSERVICEPACK_, "3");
            refCoreServiceReleaseObj =
                prodRegistryDep1.openRelease(refDomainObj,
                                                "1.1");
            // This adds maxServicePack "3" to the release, so a core server servicePack above 3
            // skips all of its dependencies.
            prodRegistryDep1.setAttributes(refCoreServiceReleaseObj,
                                               propsRelease);
            // add valid dependencies;
            propsComponent.setProperty(COMPONENT_, "Core Server");
            propsComponent.setProperty(MAXSERVICEPACK_, "5");
            refComponentObj =
                prodRegistryDep1.openComponent(refCoreServiceReleaseObj,
                                                  "Collaboration Hub");
            // create dependencies if they don't exist
            // if they exist, set up the attributes
            Object refDependencyObj =
                prodRegistryDep1.openDependency(refComponentObj,
                                                   "WebLogic Server",
                                                   "5.1");
            prodRegistryDep1.setAttributes(refDependencyObj,
                                              propsComponent);
            prodRegistryDep1.openDependency(refComponentObj,
                                                   "WebLogic Process Integrator",
                                                   "2.1");
            // make changes to the registry file:
            prodRegistryDep1.close(true);
        } catch (Throwable ie) {
            ie.printStackTrace();
        } finally {
            // Runs on both paths, so close(false) follows close(true) on success and follows the
            // printed stack trace on failure.
            prodRegistryDep1.close(false);
        }
    }

    public static void main(String[] args) {
        try {
            testDependency();
            testDependencyWrite();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
