/*
 * Declares a fixed tree of object identifiers as interface constants. Each is derived from rootOid
 * through chained branch calls that take dotted suffixes. Interface fields initialise in textual
 * order, and Java forbids forward references here, so a constant can only extend one declared
 * above it.
 */
package app.oids;

import asn1.ObjectIdentifier;

public interface OidRegistry {
    ObjectIdentifier rootOid = new ObjectIdentifier("1.2.643.7");

    ObjectIdentifier arcOne    = rootOid.branch("1");
    ObjectIdentifier arcTwoTwo = arcOne.branch("1.2.2");
    ObjectIdentifier arcTwoThree = arcOne.branch("1.2.3");
    ObjectIdentifier arcFourOne  = arcOne.branch("1.4.1");
    ObjectIdentifier arcFourTwo  = arcOne.branch("1.4.2");
    ObjectIdentifier arcOneOne   = arcOne.branch("1.1.1");
    ObjectIdentifier arcOneTwo   = arcOne.branch("1.1.2");
    ObjectIdentifier arcThreeTwo = arcOne.branch("1.3.2");
    ObjectIdentifier arcThreeThree = arcOne.branch("1.3.3");
    ObjectIdentifier arcSix      = arcOne.branch("1.6");
    ObjectIdentifier arcSixOne   = arcSix.branch("1");
    ObjectIdentifier arcSixTwo   = arcSix.branch("2");

    /**
     * Deeper arcs extend an intermediate constant rather than repeating the full suffix from
     * arcOne.
     */
    ObjectIdentifier arcTwoOneOne = arcOne.branch("2.1.1");
    ObjectIdentifier arcTwoOneOneOne = arcTwoOneOne.branch("1");

    ObjectIdentifier arcTwoOneTwo = arcOne.branch("2.1.2");
    ObjectIdentifier arcTwoOneTwoOne   = arcTwoOneTwo.branch("1");
    ObjectIdentifier arcTwoOneTwoTwo   = arcTwoOneTwo.branch("2");
    ObjectIdentifier arcTwoOneTwoThree = arcTwoOneTwo.branch("3");

    ObjectIdentifier arcTwoFiveOneOne = arcOne.branch("2.5.1.1");
}
