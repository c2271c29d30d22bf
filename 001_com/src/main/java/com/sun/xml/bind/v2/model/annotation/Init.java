/*
 * getAll returns a new array holding one instance of each of twelve Quick subclasses, each built
 * with two null arguments.
 */
package com.sun.xml.bind.v2.model.annotation;

class Init {
  static Quick[] getAll() {
    return (new Quick[] {
        new XmlElementRefsQuick(null, null), 
        new XmlElementDeclQuick(null, null), 
        new XmlEnumQuick(null, null), 
        new XmlAttributeQuick(null, null), 
        new XmlValueQuick(null, null), 
        new XmlElementRefQuick(null, null), 
        new XmlRootElementQuick(null, null), 
        new XmlTransientQuick(null, null), 
        new XmlSchemaTypeQuick(null, null), 
        new XmlSchemaQuick(null, null), 
        new XmlElementQuick(null, null), 
        new XmlTypeQuick(null, null) });
  }
}
