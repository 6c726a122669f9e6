/*
 * A test entity plus the builder of its Hibernate session factory, which each test class in this
 * package calls once and closes afterwards. Fields are package-private so the tests set and read
 * them directly.
 */
package com.vmware.vsphere.vcde.persist;

import com.vmware.vsphere.vcde.TestDb;
import com.vmware.vsphere.vcde.UuidStringType;
import com.vmware.vsphere.vcde.UuidType;
import com.vmware.vsphere.vcde.UuidUriType;
import com.vmware.vsphere.vcde.configuration.HibernateNamingStrategy;

import java.net.URI;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.Id;

import org.hibernate.SessionFactory;
import org.hibernate.annotations.Type;
import org.hibernate.cfg.Configuration;

/**
 * The persist tests' entity, mapped to ps_item by the naming strategy's class map.
 */
@Entity
public class PsItem {
   /**
    * The id is generated when the object is made, so a test knows it before saving.
    */
   @Id
   @Type(type = UuidType.CLASS_NAME)
   UUID id = UUID.randomUUID();
   /**
    * The tests show that sid and uri are stored in binary columns through these types.
    */
   @Type(type = UuidStringType.CLASS_NAME)
   String sid;
   @Type(type = UuidUriType.CLASS_NAME)
   URI uri;
   String name;
   Timestamp at;
   Timestamp till;

   /**
    * A no-argument constructor for Hibernate to create instances when loading.
    */
   PsItem() {
   }

   PsItem(String name) {
      this.name = name;
   }

   /** A session factory on TestDb, as a product's Spring context would build it. */
   static SessionFactory buildSessionFactory() {
      HibernateNamingStrategy naming = new HibernateNamingStrategy();
      naming.setClassMap(Collections.singletonMap("PsItem", "ps_item"));
      // Mapping and other settings come from ps-hibernate.cfg.xml. The connection URL, user and
      // password from TestDb are set on top of it, and every session uses QueryInterceptor.
      return new Configuration().configure("ps-hibernate.cfg.xml").setNamingStrategy(naming)
            .setInterceptor(new QueryInterceptor())
            .setProperty("hibernate.connection.url", TestDb.URL)
            .setProperty("hibernate.connection.username", TestDb.USER)
            .setProperty("hibernate.connection.password", TestDb.PASSWORD)
            .buildSessionFactory();
   }
}
